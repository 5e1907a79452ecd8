/*
 * Builds SOAP 1.1 request bodies as single strings, one public method per service operation in the
 * sko namespace, for a caller to send elsewhere. Each method joins a fixed envelope, a
 * clientSession or clientBasic block with a constant client element (loopback ip, en_us locale,
 * version 1.0), and the caller's values. Each value first passes through escape, so text such as a
 * password containing < stays character data. The class holds no state, so one instance can serve
 * any number of calls in any order. The methods share only escape and the envelope layout, which
 * each one repeats literally.
 */
package com.mob.app.web;

public class InputXmlGenerator {
	
	// Escapes XML special characters so that values cannot change the request structure
	private static String escape(String value){
		// A null argument comes back as null, and Java string concatenation then writes the four
		// letters null into the element. A caller who means an absent value therefore gets the
		// text null rather than an empty element.
		if(value == null)
			return null;
		// The ampersand must be replaced first. For an input of a<b the result is a&lt;b, but if &
		// were handled last, the entity just produced would become a&amp;lt;b.
		return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&apos;");
	}
	
	/**
	 * Fills a SubmitNewAccount request, where each argument becomes one child element in parameter
	 * order; name is written as nickName and news as newsletter. The sessionID carries a literal
	 * question mark, since the method takes no session argument.
	 */
	public String createRegisterRequestXml(String name,String email,String dob,String password,String confirmPassword,String sex,String lookingFor,String ageLower,
			String ageUpper,String location,String tos,String news){
		 // The root declares the SOAP envelope namespace as soapenv and the service namespace as
		 // sko. Every operation element below uses the sko prefix, so both declarations must stay
		 // on the root.
		 String signup_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Header/>"+
		 					"<soapenv:Body>"+
		 							"<sko:SubmitNewAccount>"+
		 								"<clientSession>"+
		 								"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
		 								"<sessionID>?</sessionID>"+
		 								"</clientSession>"+
		 								"<nickName>"+escape(name)+"</nickName>"+
		 								"<email>"+escape(email)+"</email>"+
		 								"<dob>"+escape(dob)+"</dob>"+
		 								"<password>"+escape(password)+"</password>"+
		 								"<confirmPassword>"+escape(confirmPassword)+"</confirmPassword>"+
		 								"<sex>"+escape(sex)+"</sex>"+
		 								"<lookingFor>"+ escape(lookingFor)+"</lookingFor>"+
		 								"<ageLower>"+escape(ageLower)+"</ageLower>"+
		 								"<ageUpper>"+escape(ageUpper)+"</ageUpper>"+
		 								"<location>"+escape(location)+"</location>"+
		 								"<tos>"+escape(tos)+"</tos>"+
		 								"<newsletter>"+escape(news)+"</newsletter>"+
		 							"</sko:SubmitNewAccount>"+
		 					"</soapenv:Body>"+
		 					"</soapenv:Envelope>";
		
		 return signup_req;
	}
	
	
	/**
	 * Unlike the session-based operations, userLogin wraps the client element in clientBasic with
	 * no sessionID, and puts the credentials and coordinates inside indLogin. Latitude and
	 * longitude arrive as strings, so the caller decides how the numbers are formatted.
	 */
	public String createLoginRequestXml(String emailId,String password,String latitude,String longitude){
		 String login_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
				 			"<soapenv:Header/>"+
				 			"<soapenv:Body>"+
				 				"<sko:userLogin>"+
					 				"<clientBasic>"+
					 					"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
					 				"</clientBasic>"+
					 				"<!--Optional:-->"+
					 				"<indLogin>"+
					 					"<email>"+escape(emailId)+"</email>"+
					 					"<password>"+escape(password)+"</password>"+
					 					"<latitude>"+escape(latitude)+"</latitude>"+
					 					"<longitude>"+escape(longitude)+"</longitude>"+
					 				"</indLogin>"+
				 				"</sko:userLogin>"+
				 			"</soapenv:Body>"+
				 			"</soapenv:Envelope>";
		 return login_req;
	}
	
	/**
	 * Builds a faceBookUser request from profile values the caller already holds. Gender is
	 * written as the sex element, and sessionID is sent as an empty element rather than the
	 * question mark used by registration.
	 */
	public String createFacebookLoginRequestXml(String facebookId,String emailId,String name,String birthdate,String gender,String location,String latitude,String longitude){
		String facebook_login_req = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sko=\"https://www.skout.com/\">"+
									"<soapenv:Header/>"+
									"<soapenv:Body>"+
										"<sko:faceBookUser>"+
										"<clientSession>"+
										"<client type=\"WEB\" ip=\"127.0.0.1\" version=\"1.0\" locale=\"en_us\"/>"+
										"<sessionID></sessionID>"+
										"</clientSession>"+
										"<facebookID>"+escape(facebookId)+"</facebookID>"+
										"<email>"+escape(emailId)+"</email>"+
										"<name>"+escape(name)+"</name>"+
										"<birthdate>"+escape(birthdate)+"</birthdate>"+
										"<sex>"+escape(gender)+"</sex>"+
										"<location>"+escape(location)+"</location>"+
										"<latitude>"+escape(latitude)+"</latitude>"+
										"<longitude>"+escape(longitude)+"</longitude>"+
										"</sko:faceBookUser>"+
									"</soapenv:Body>"+
									"</soapenv:Envelope>";
		return facebook_login_req;
	}
	
	/**
	 * Needs only the email address; like registration, it sends the question-mark placeholder for
	 * sessionID.
	 */
	public String createForgotPasswordRequestXml(String emailId){
		 String forgot_pswrd_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
				 									"<soapenv:Header/>"+
				 									"<soapenv:Body>"+
				 										"<sko:ForgotPassword>"+
				 											"<clientSession>"+
				 											"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
				 											"<sessionID>?</sessionID>"+
				 											"</clientSession>"+
				 											"<email>"+escape(emailId)+"</email>"+
				 										"</sko:ForgotPassword>"+
				 									"</soapenv:Body>"+
				 									"</soapenv:Envelope>";
		 return forgot_pswrd_req;
	}
	
	/**
	 * The body is a LoadUserAccountInfo request whose only variable is the session id, so it asks
	 * for the stored account data of that session rather than sending changes.
	 */
	public String createEditProfileRequestXml(String sessionId){
		 String edit_prof_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
				 				"<soapenv:Header/>"+
				 				"<soapenv:Body>"+
				 					"<sko:LoadUserAccountInfo>"+
				 					"<clientSession>"+
					 				"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
					 				"<sessionID>"+escape(sessionId)+"</sessionID>"+
				 					"</clientSession>"+
				 					"</sko:LoadUserAccountInfo>"+
				 				"</soapenv:Body>"+
				 				"</soapenv:Envelope>";
		 return edit_prof_req;
	}
	
	/**
	 * Writes a SaveUserAccountInfo request with the session id and four profile fields. This
	 * element is spelled lookingfor, while register uses lookingFor; XML names are case-sensitive,
	 * so a parser treats these as two distinct elements.
	 */
	public String createSaveProfileRequestXml(String sessionId,String sex,String lookingFor,String location,String ethnicity){
		String save_prof_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
							"<soapenv:Header/>"+
							"<soapenv:Body>"+
								"<sko:SaveUserAccountInfo>"+
								"<clientSession>"+
								"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
								"<sessionID>"+escape(sessionId)+"</sessionID>"+
								"</clientSession>"+
								"<sex>"+escape(sex)+"</sex>"+
								"<lookingfor>"+escape(lookingFor)+"</lookingfor>"+
								"<location>"+escape(location)+"</location>"+
								"<ethnicity>"+escape(ethnicity)+"</ethnicity>"+
								
								"</sko:SaveUserAccountInfo>"+
							"</soapenv:Body>"+
						"</soapenv:Envelope>";
		
		return save_prof_req;
		
	}
	
	/**
	 * Sends the old password together with the new one and its confirmation under the caller's
	 * session. No comparison of the two new values happens here, so they reach the service exactly
	 * as given.
	 */
	public String createChangePasswordRequestXml(String sessionId,String old_password,String new_password,String confirm_password){
		String save_prof_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
				"<soapenv:Header/>"+
				"<soapenv:Body>"+
				"<sko:ChangePassword>"+
				"<clientSession>"+
				"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
				"<sessionID>"+escape(sessionId)+"</sessionID>"+
				"</clientSession>"+
				"<oldPassword>"+escape(old_password)+"</oldPassword>"+
				"<password>"+escape(new_password)+"</password>"+
				"<confirmPassword>"+escape(confirm_password)+"</confirmPassword>"+
				
					"</sko:ChangePassword>"+
				"</soapenv:Body>"+
			"</soapenv:Envelope>";

		return save_prof_req;
		
	}
	
	/**
	 * The first parameter is placed in sessionID, so callers pass the session id there despite the
	 * user_id name. The type and value pair go into a nested location element. lookingFor,
	 * ethnicity and hasImage are always sent empty, so those criteria cannot be set through this
	 * method.
	 */
	public String createSearchRequestXml(String user_id,String sex,String ageFrom,String ageTo,String type,String value){
		String search_req = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sko=\"https://www.skout.com/\">"+
								"<soapenv:Header/>"+
								"<soapenv:Body>"+
									"<sko:userSearch>"+
									"<clientSession>"+
									"<client type=\"WEB\" ip=\"127.0.0.1\" version=\"1.0\" locale=\"en_us\"/>"+
									"<sessionID>"+escape(user_id)+"</sessionID>"+
									"</clientSession>"+
									"<sex>"+escape(sex)+"</sex>"+
									"<ageLower>"+escape(ageFrom)+"</ageLower>"+
									"<ageUpper>"+escape(ageTo)+"</ageUpper>"+
									"<location>"+
										"<type>"+escape(type)+"</type>"+
										"<value>"+escape(value)+"</value>"+
									"</location>"+
									"<lookingFor></lookingFor>"+
									"<ethnicity></ethnicity>"+
									"<hasImage></hasImage>"+
									"</sko:userSearch>"+
								"</soapenv:Body>"+
								"</soapenv:Envelope>";
		
		return search_req;
	}
	
	/**
	 * The session id comes from user_id and hotid from hot_id. The body has no field that chooses
	 * between adding and removing.
	 */
	public String createAddDelHotListRequestXml(String user_id,String hot_id){
		String add_del_req = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sko=\"https://www.skout.com/\">"+
								"<soapenv:Header/>"+
								"<soapenv:Body>"+
									"<sko:userHotlist>"+
									"<clientSession>"+
									"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
									"<sessionID>"+escape(user_id)+"</sessionID>"+
									"</clientSession>"+
									"<hotid>"+escape(hot_id)+"</hotid>"+
									"</sko:userHotlist>"+
								"</soapenv:Body>"+
							"</soapenv:Envelope>";
		
		return add_del_req;
	}
	
	/**
	 * Session-only request for the showHotlist operation; user_id again fills sessionID.
	 */
	public String createShowHotlistReqXml(String user_id){
		String show_hotlist_req = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sko=\"https://www.skout.com/\">"+
								"<soapenv:Header/>"+
								"<soapenv:Body>"+
									"<sko:showHotlist>"+
									"<clientSession>"+
									"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
									"<sessionID>"+escape(user_id)+"</sessionID>"+
									"</clientSession>"+
									"</sko:showHotlist>"+
								"</soapenv:Body>"+
							"</soapenv:Envelope>";
		
		return show_hotlist_req;
	}
	
	/**
	 * Same shape as the hotlist request, but it calls the hotMe operation with only the session
	 * id.
	 */
	public String createWhoThinkHotReqXml(String user_id){
		String who_think_hot_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
									"<soapenv:Header/>"+
									"<soapenv:Body>"+
										"<sko:hotMe>"+
										"<clientSession>"+
										"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
										"<sessionID>"+escape(user_id)+"</sessionID>"+
										"</clientSession>"+
										"</sko:hotMe>"+
									"</soapenv:Body>"+
								"</soapenv:Envelope>";
		
		return who_think_hot_req;
	}
	
	/**
	 * Sends the session id plus the winkid element taken from wink_id.
	 */
	public String createWinkReqXml(String user_id,String wink_id){
		String wink_req = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sko=\"https://www.skout.com/\">"+
						"<soapenv:Header/>"+
						"<soapenv:Body>"+
							"<sko:userWink>"+
							"<clientSession>"+
							"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
							"<sessionID>"+escape(user_id)+"</sessionID>"+
							"</clientSession>"+
							"<winkid>"+escape(wink_id)+"</winkid>"+
							"</sko:userWink>"+
						"</soapenv:Body>"+
						"</soapenv:Envelope>";
		
		return wink_req;
	}
	
	/**
	 * Session-only request for the showwinklist operation.
	 */
	public String createWinkListReqXml(String user_id){
		String wink_list_req = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sko=\"https://www.skout.com/\">"+
							"<soapenv:Header/>"+
							"<soapenv:Body>"+
								"<sko:showwinklist>"+
								"<clientSession>"+
								"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
								"<sessionID>"+escape(user_id)+"</sessionID>"+
								"</clientSession>"+
								"</sko:showwinklist>"+
							"</soapenv:Body>"+
						"</soapenv:Envelope>";
		
		return wink_list_req;
	}
	
	/**
	 * Session-only request for the winkMe operation, with the same layout as hotMe.
	 */
	public String createWhoWinkMeReqXml(String user_id){
		String who_wink_me_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
								"<soapenv:Header/>"+
								"<soapenv:Body>"+
									"<sko:winkMe>"+
									"<clientSession>"+
									"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
									"<sessionID>"+escape(user_id)+"</sessionID>"+
									"</clientSession>"+
									"</sko:winkMe>"+
								"</soapenv:Body>"+
							"</soapenv:Envelope>";
		
		return who_wink_me_req;
	}
	
	/**
	 * This differs from the other session-based requests in two ways: the client type is ANDROID
	 * rather than WEB, and sessionID holds the question-mark placeholder. The user is therefore
	 * identified only by the userID element built from user_id.
	 */
	public String createProfStatusReqXml(String user_id,String status_msg){
		String prof_status_req = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sko=\"https://www.skout.com/\">"+
								"<soapenv:Header/>"+
								"<soapenv:Body>"+
									"<sko:updateUserStatusText>"+
									"<clientSession>"+
									"<client type=\"ANDROID\" ip=\"127.0.0.1\" version=\"1.0\" locale=\"en_us\"/>"+
									"<sessionID>?</sessionID>"+
									"</clientSession>"+
								"<userID>"+escape(user_id)+"</userID>"+
								"<statusText>"+escape(status_msg)+"</statusText>"+ 
								"</sko:updateUserStatusText>"+
								"</soapenv:Body>"+
								"</soapenv:Envelope>";
		
		return prof_status_req;	
	}
	
	/**
	 * user_id is the sender's session id, uid is the reported user written as toUserID, and text
	 * is the free-form report. escape keeps the report from breaking the envelope if it contains
	 * markup characters.
	 */
	public String createReportUserReqXml(String user_id,String uid,String text){
				String report_user_req = "<soapenv:Envelope xmlns:sko=\"https://www.skout.com/\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
									"<soapenv:Header/>"+
									"<soapenv:Body>"+
									"<sko:reportUser>"+
									"<clientSession>"+
									"<client ip=\"127.0.0.1\" locale=\"en_us\" type=\"WEB\" version=\"1.0\"/>"+
									"<sessionID>"+escape(user_id)+"</sessionID>"+
									"</clientSession>"+
									"<toUserID>"+escape(uid)+"</toUserID>"+
									"<reportText>"+escape(text)+"</reportText>"+
									"</sko:reportUser>"+
									"</soapenv:Body>"+
									"</soapenv:Envelope>";
		return report_user_req;
	}
	
}
