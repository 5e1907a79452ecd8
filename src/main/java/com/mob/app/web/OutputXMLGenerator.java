/*
 * Turns XML response bytes into the app's request-status objects. getDocument parses a byte array
 * into a DOM Document, and each public method that takes a Document then looks up named elements
 * in it and copies their text into the fields of a new status object. All text is read through
 * getNodeValue, which returns the value of an element's first child node. List responses read a
 * totalRecord count first and hand it to a private helper, which walks that many repeated elements
 * by index and collects one info object per entry into a Vector. Several methods compare an action
 * value with "false", ignoring case, to choose between reading the first error inside errorlist
 * and reading the success payload.
 */
package com.mob.app.web;

import com.mob.app.storage.AddDelHotlistReqStatus;
import com.mob.app.storage.ChangePasswordReqStatusInfo;
import com.mob.app.storage.EditProfReqStatusInfo;
import com.mob.app.storage.HotlistIDReqStatus;
import com.mob.app.storage.HotlistIDReqStatusInfo;
import com.mob.app.storage.LoginReqStatusInfo;
import com.mob.app.storage.MessageCommentReqStatusInfo;
import com.mob.app.storage.MessageReqStatus;
import com.mob.app.storage.MessageReqStatusInfo;
import com.mob.app.storage.RegistrationReqStatusInfo;
import com.mob.app.storage.ReportUserReqStatusInfo;
import com.mob.app.storage.SearchReqStatus;
import com.mob.app.storage.SearchReqStatusInfo;
import com.mob.app.storage.ShowAlbumImageReqStatusInfo;
import com.mob.app.storage.ShowHotlistReqStatus;
import com.mob.app.storage.ShowHotlistReqStatusInfo;
import com.mob.app.storage.ShowImageInfo;
import com.mob.app.storage.ShowImageReqStatusInfo;
import com.mob.app.storage.ShowWinkListReqStatus;
import com.mob.app.storage.ShowWinkListReqStatusInfo;
import com.mob.app.storage.WhoThinkHotReqStatus;
import com.mob.app.storage.WhoThinkHotReqStatusInfo;
import com.mob.app.storage.WhoWinkMeReqStatus;
import com.mob.app.storage.WhoWinkMeReqStatusInfo;
import com.mob.app.storage.WinkReqStatus;
import com.mob.app.storage.WinklistIDReqStatus;
import com.mob.app.storage.WinklistIDReqStatusInfo;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//-----------------------------------------------------------

public class OutputXMLGenerator {
	
	/**
	 * No-argument constructor; it sets no state, so strData stays null, and none of the parsing
	 * methods shown reads strData.
	 */
	public OutputXMLGenerator(){
		
	}

		/**
		 * Stored by the String constructor; no method shown here reads it, so the parsing methods
		 * behave the same whichever constructor built the object.
		 */
		String strData;
		public OutputXMLGenerator(String strData){
			this.strData = strData;
			
		}
		
		/**
		 * Parses raw response bytes into a DOM tree that the get methods below expect. Any
		 * exception from parsing or parser setup is caught and printed, and the method then
		 * returns null. None of the get methods checks for a null Document before calling
		 * getElementsByTagName on it, so callers must test the result first.
		 */
		public Document getDocument(byte bData[]){
			Document xmlDoc = null;
			try{
				ByteArrayInputStream bais = new ByteArrayInputStream(bData);
					// A new factory is created on every call, so the feature settings below apply
					// only to this parse.
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					// keep the parser from loading external entities
					try{
						// Both features are set inside their own try block. A parser that rejects
						// them throws ParserConfigurationException, which is swallowed, so parsing
						// still goes ahead with that parser's default entity handling.
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}catch (ParserConfigurationException e) {
						// parser does not support these features
					}
					DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
					docBuilder.isValidating();
					// parse reads the whole stream and builds the complete tree in memory;
					// malformed XML throws here and lands in the catch below.
					xmlDoc = docBuilder.parse(bais);
			
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			return xmlDoc;
		}

//Login and Registration
		public LoginReqStatusInfo  getLoginReqStatusInfo(Document xmlDoc){
			
			// A fresh status object per call; fields that this method does not reach keep whatever
			// defaults LoginReqStatusInfo gives them.
			LoginReqStatusInfo	loginReqStatusInfo = new LoginReqStatusInfo();
					
				// getElementsByTagName searches every descendant of the document, so the first
				// action element anywhere is used, however deeply it is nested.
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
					Element element = (Element)nodeList.item(0);
					loginReqStatusInfo.action=getNodeValue(element);

					// Only a value equal to "false", ignoring case, takes the error branch;
					// "FALSE" matches, while "true", "0" or any other text falls through to
					// reading userID and location. An empty action element gives "", which also
					// goes to the success branch.
					if(loginReqStatusInfo.getLoginAction().toString().equalsIgnoreCase("false")){
						System.out.println("false");
						// Only the first error inside the first errorlist is kept; any further
						// error elements are ignored.
						Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
						Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
						loginReqStatusInfo.error=getNodeValue(elementError);
						
						}
						else{
							
						// On success the method needs both userID and location to be present,
						// because getNodeValue dereferences the element it is given.
						Element elementUserId = (Element)xmlDoc.getElementsByTagName("userID").item(0);
						loginReqStatusInfo.user_id=getNodeValue(elementUserId);
						
						Element elementLocation = (Element)xmlDoc.getElementsByTagName("location").item(0);
						loginReqStatusInfo.location=getNodeValue(elementLocation);
						}
						
					
				
					
				return loginReqStatusInfo;

			}

		/**
		 * Same action and errorlist pattern as login, but on success nothing else is read, so only
		 * action, and error on failure, are filled.
		 */
		public RegistrationReqStatusInfo  getRegistrationReqStatusInfo(Document xmlDoc){
			RegistrationReqStatusInfo	regReqStatusInfo = new RegistrationReqStatusInfo();
					
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
					Element element = (Element)nodeList.item(0);
					regReqStatusInfo.action=getNodeValue(element);

					if(regReqStatusInfo.getAction().toString().equalsIgnoreCase("false")){
						System.out.println("false");
						Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
						Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
						regReqStatusInfo.error=getNodeValue(elementError);
						}

				return regReqStatusInfo;

			}
		
		//------------------------------------------------------------
		public EditProfReqStatusInfo  getEditProfileReqStatusInfo(Document xmlDoc){
			
			// Reads eleven profile fields unconditionally, with no check of action. Every listed
			// tag must exist somewhere in the document, since each first match is passed straight
			// to getNodeValue.
			EditProfReqStatusInfo	editProfReqStatusInfo = new EditProfReqStatusInfo();
					
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
					Element element = (Element)nodeList.item(0);
					editProfReqStatusInfo.edit_prof_action=getNodeValue(element);
					
					// Each lookup takes the first match in the whole document, so if the response
					// held the same tag in more than one place, the earliest one in document order
					// would win.
					Element element_nickname = (Element)xmlDoc.getElementsByTagName("nick_name").item(0);
					editProfReqStatusInfo.nick_name=getNodeValue(element_nickname);
					
					Element element_email = (Element)xmlDoc.getElementsByTagName("email").item(0);
					editProfReqStatusInfo.email=getNodeValue(element_email);
					
					Element element_dob = (Element)xmlDoc.getElementsByTagName("dob").item(0);
					editProfReqStatusInfo.dob=getNodeValue(element_dob);
					
					Element element_location = (Element)xmlDoc.getElementsByTagName("location").item(0);
					editProfReqStatusInfo.location=getNodeValue(element_location);
					
					Element element_ethinicity = (Element)xmlDoc.getElementsByTagName("ethnicity").item(0);
					editProfReqStatusInfo.ethnicity=getNodeValue(element_ethinicity);
					
					Element element_sex = (Element)xmlDoc.getElementsByTagName("sex").item(0);
					editProfReqStatusInfo.sex=getNodeValue(element_sex);
					
					Element element_lookingfor = (Element)xmlDoc.getElementsByTagName("lookingfor").item(0);
					editProfReqStatusInfo.lookingfor=getNodeValue(element_lookingfor);
					
					Element element_agelower = (Element)xmlDoc.getElementsByTagName("ageLower").item(0);
					editProfReqStatusInfo.ageLower=getNodeValue(element_agelower);
					
					Element element_ageuppper = (Element)xmlDoc.getElementsByTagName("ageUpper").item(0);
					editProfReqStatusInfo.ageUpper=getNodeValue(element_ageuppper);
					
					// The XML tag is statusText but it is stored in the status field.
					Element element_status = (Element)xmlDoc.getElementsByTagName("statusText").item(0);
					editProfReqStatusInfo.status=getNodeValue(element_status);
					
				return editProfReqStatusInfo;

			}
		
		//------------------------------------------------------------
		
		public ShowImageReqStatusInfo getShowImageReqStatusInfo(Document xmlDoc){
			// Reads only the first userImage element; no action or error handling is done for this
			// response.
			ShowImageReqStatusInfo	showImageReqStatusInfo = new ShowImageReqStatusInfo();
					
	
					Element element_userimage = (Element)xmlDoc.getElementsByTagName("userImage").item(0);
					showImageReqStatusInfo.userImage=getNodeValue(element_userimage);
					System.out.println("userImage=="+showImageReqStatusInfo.userImage);
					
				return showImageReqStatusInfo;

			}	
		
		public  ShowAlbumImageReqStatusInfo getAlbumShowImageReqStatusInfo(Document xmlDoc){
			ShowAlbumImageReqStatusInfo	showAlbumImageReqStatusInfo = new ShowAlbumImageReqStatusInfo();
					
	
					
					

					// totalRecord decides whether the album list is read at all. Its text must
					// parse as an int, or Integer.parseInt throws NumberFormatException out of
					// this method.
					NodeList nodeList = xmlDoc.getElementsByTagName("totalRecord");
						Element element = (Element)nodeList.item(0);
					showAlbumImageReqStatusInfo.totalRecord=getNodeValue(element);
					int totalImageRecord =Integer.parseInt(showAlbumImageReqStatusInfo.getTotalRecord());

					// With a count of 0 the imgList element is never looked up, so vec keeps
					// whatever default ShowAlbumImageReqStatusInfo gives it.
					if(totalImageRecord!=0)
					{
					Element element_imagelist = (Element)xmlDoc.getElementsByTagName("imgList").item(0);
					showAlbumImageReqStatusInfo.vec = getAlbumImages(element_imagelist,totalImageRecord);
					}

				return showAlbumImageReqStatusInfo;

			}
		
		
		
		/**
		 * Builds one ShowImageInfo per index from 0 to totalImageRecord - 1, taking the j-th img
		 * element under the given element. For example, totalImageRecord 2 with two img children
		 * yields two entries in document order.
		 */
		public Vector<ShowImageInfo> getAlbumImages(Element element,int totalImageRecord){
			Vector<ShowImageInfo> vec = new Vector();
			for(int j=0;j<totalImageRecord;j++)
			{
			// Each entry is parsed inside its own try block. If the count is larger than the
			// number of img elements, item(j) returns null, the dereference fails, the stack trace
			// is printed and that index is skipped. The Vector can therefore end up shorter than
			// totalImageRecord.
			try{
				ShowImageInfo showImageInfo = new ShowImageInfo();
				// The NodeList is fetched again on every pass; it lists all img descendants,
				// nested ones included, in document order.
				NodeList nodeList_img = element.getElementsByTagName("img");  //fetch images
				Element sub_element=(Element)nodeList_img.item(j);
				
				// imageId and image are read from inside the current img element only, so values
				// never mix between entries.
				Element element_imageId =(Element)sub_element.getElementsByTagName("imageId").item(0); //fetch image id
					showImageInfo.imageId=getNodeValue(element_imageId);
					System.out.println(showImageInfo.imageId);
					
					Element elementImage =(Element)sub_element.getElementsByTagName("image").item(0); //fetch image
					showImageInfo.image=getNodeValue(elementImage);
					System.out.println(showImageInfo.image);
					vec.addElement(showImageInfo);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			}
			return vec;
			
		}
		
		
		
		
		
		
		/**
		 * Same action and errorlist pattern as registration: only action, and error when action is
		 * "false", are filled.
		 */
		public ChangePasswordReqStatusInfo  getChangePasswordReqStatusInfo(Document xmlDoc){
			ChangePasswordReqStatusInfo	changePasswordReqStatusInfo = new ChangePasswordReqStatusInfo();
					
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
					Element element = (Element)nodeList.item(0);
					changePasswordReqStatusInfo.action=getNodeValue(element);

					if(changePasswordReqStatusInfo.getChangePswrdAction().toString().equalsIgnoreCase("false")){
						System.out.println("false");
						Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
						Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
						changePasswordReqStatusInfo.error=getNodeValue(elementError);
						}

				return changePasswordReqStatusInfo;

			}	
		
//Search
		public SearchReqStatus  getSearchReqStatus(Document xmlDoc){
			// Parses a user search response. Both action and totalRecord are read before the
			// branch, so a failed search still needs a numeric totalRecord element.
			SearchReqStatus	searchReqStatus = new SearchReqStatus();
					
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
					Element element = (Element)nodeList.item(0);
					searchReqStatus.action=getNodeValue(element);
					// Prints the action value to standard output on every call.
					System.out.println("searchReqStatus.action==" + searchReqStatus.getAction());

					  Element elementtotalRecord = (Element)xmlDoc.getElementsByTagName("totalRecord").item(0);
					  searchReqStatus.total_record = getNodeValue(elementtotalRecord);
					 // Parsed before the outcome is known. A missing totalRecord element makes
					 // getNodeValue throw, and non-numeric text makes parseInt throw.
					 int totalRecord = Integer.parseInt(searchReqStatus.getTotalRecord());
					
					// On "false", ignoring case, only the error is stored and users is left
					// untouched; any other value reads the users list using the count parsed
					// above.
					if(searchReqStatus.getAction().toString().equalsIgnoreCase("false")){
						System.out.println("false");
						Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
						Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
						searchReqStatus.error=getNodeValue(elementError);
						}
						else{
					
						// The first users element anywhere in the document is the list that gets
						// walked.
						Element elementUserList =(Element)xmlDoc.getElementsByTagName("users").item(0); 
						searchReqStatus.users = getUserInfo(elementUserList,totalRecord);
						
							}
					
				
				
				return searchReqStatus;

			}

		/**
		 * Walks the user elements under the given list by index, creating one SearchReqStatusInfo
		 * per position. The count comes from totalRecord, not from the number of user elements, so
		 * totalRecord must not be larger than that number: a missing item gives null, and reading
		 * from it throws. If totalRecord is smaller, the extra user elements are ignored. With
		 * totalRecord 3, users 0, 1 and 2 are read in document order.
		 */
		private Vector<SearchReqStatusInfo> getUserInfo(Element element,int totalRecord){
			
			Vector<SearchReqStatusInfo> userInfoinfo_Vec = new Vector();
			
				for(int i=0;i<totalRecord;i++)
				{
				SearchReqStatusInfo searchReqStatusInfo = new SearchReqStatusInfo();
				// Re-queried on each pass. Because getElementsByTagName also finds nested user
				// elements, a user tag nested inside another user would shift the indexes.
				NodeList nodeList_userlist = element.getElementsByTagName("user");  //fetch users
				Element sub_element=(Element)nodeList_userlist.item(i);
				
				// Every per-user field is searched inside the i-th user element only, and the
				// first match there is taken.
				NodeList nodeList = sub_element.getElementsByTagName("uid");  //Fetch ID
				Element element_id =(Element)nodeList.item(0); //fetch uid
				searchReqStatusInfo.uid=getNodeValue(element_id);

				
				Element elementNickname =(Element)sub_element.getElementsByTagName("nickName").item(0); //fetch Nickname
				searchReqStatusInfo.nick_name=getNodeValue(elementNickname);
				
				Element elementEmail =(Element)sub_element.getElementsByTagName("email").item(0); //fetch Email
				searchReqStatusInfo.email=getNodeValue(elementEmail);
				
				Element elementDOB =(Element)sub_element.getElementsByTagName("dob").item(0); //fetch DOB
				searchReqStatusInfo.dob=getNodeValue(elementDOB);
				
				// The sex tag is stored in the gender field.
				Element elementSex =(Element)sub_element.getElementsByTagName("sex").item(0); //fetch Gender
				searchReqStatusInfo.gender=getNodeValue(elementSex);
				
                Element elementLocation =(Element)sub_element.getElementsByTagName("location").item(0); //fetch Location
                searchReqStatusInfo.location=getNodeValue(elementLocation);
	
                Element elementImage =(Element)sub_element.getElementsByTagName("image").item(0); //fetch Image
                searchReqStatusInfo.image=getNodeValue(elementImage);
				
				Element elementStatus =(Element)sub_element.getElementsByTagName("statusText").item(0); //fetch Status
				searchReqStatusInfo.status=getNodeValue(elementStatus);
				
				// The isLogin tag is stored as online_status, as its raw text.
				Element element_OnlineStatus =(Element)sub_element.getElementsByTagName("isLogin").item(0); //fetch Online Status
				searchReqStatusInfo.online_status=getNodeValue(element_OnlineStatus);
				
				Element element_distance =(Element)sub_element.getElementsByTagName("distance").item(0); //fetch Distance
				searchReqStatusInfo.distance=getNodeValue(element_distance);
				
				userInfoinfo_Vec.addElement(searchReqStatusInfo);
				
									}
			
			return userInfoinfo_Vec;
							  
		}
		/**
		 * Reads only the first action element and does no error branch.
		 */
		public AddDelHotlistReqStatus  getAddDelHotlistReqStatus(Document xmlDoc){
			AddDelHotlistReqStatus addDelHotlistReqStatus = new AddDelHotlistReqStatus();
					
				
					Element element = (Element)xmlDoc.getElementsByTagName("action").item(0);
					addDelHotlistReqStatus.action=getNodeValue(element);
				
				return addDelHotlistReqStatus;

			}
		
		/**
		 * Same single-field read as the hotlist add or delete response: only action is filled.
		 */
		public WinkReqStatus  getWinkReqStatus(Document xmlDoc){
			WinkReqStatus winkReqStatus = new WinkReqStatus();
				
				Element element = (Element)xmlDoc.getElementsByTagName("action").item(0);
				winkReqStatus.action=getNodeValue(element);
			return winkReqStatus;
			}	
		

		
		/**
		 * Same flow as getSearchReqStatus, but for a hotlist response, and the list is built by
		 * getHotlistInfo. The log line below reuses the search label text.
		 */
		public ShowHotlistReqStatus getShowHotlistReqStatus(Document xmlDoc){
			ShowHotlistReqStatus showHotlistReqStatus = new ShowHotlistReqStatus();
		
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
				Element element = (Element)nodeList.item(0);
				showHotlistReqStatus.action=getNodeValue(element);
					System.out.println("searchReqStatus.action==" + showHotlistReqStatus.getAction());
		
					
				  Element elementtotalRecord = (Element)xmlDoc.getElementsByTagName("totalRecord").item(0);
				  showHotlistReqStatus.total_record = getNodeValue(elementtotalRecord);
				// As in search, this count is parsed before checking action, so a numeric
				// totalRecord is required even on failure.
				int totalRecord = Integer.parseInt(showHotlistReqStatus.getTotalRecord());
				
				if(showHotlistReqStatus.getAction().toString().equalsIgnoreCase("false")){
					System.out.println("false");
					Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
					Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
					showHotlistReqStatus.error=getNodeValue(elementError);
					}
					else{
				
					Element elementUserList =(Element)xmlDoc.getElementsByTagName("users").item(0); 
					showHotlistReqStatus.users = getHotlistInfo(elementUserList,totalRecord);
					
						}
				
			
			return showHotlistReqStatus;

		}	

		/**
		 * Field-for-field the same walk as getUserInfo, filling ShowHotlistReqStatusInfo. The same
		 * rule holds: totalRecord must not be larger than the number of user elements under the
		 * list.
		 */
		private Vector<ShowHotlistReqStatusInfo> getHotlistInfo(Element element,int totalRecord){
			
		Vector<ShowHotlistReqStatusInfo> userInfoinfo_Vec = new Vector();
		
			for(int i=0;i<totalRecord;i++)
			{
			ShowHotlistReqStatusInfo showHotlistReqStatusInfo = new ShowHotlistReqStatusInfo();
			NodeList nodeList_userlist = element.getElementsByTagName("user");  //fetch users
			Element sub_element=(Element)nodeList_userlist.item(i);
			
			NodeList nodeList = sub_element.getElementsByTagName("uid");  //Fetch ID
			Element element_id =(Element)nodeList.item(0); //fetch uid
			showHotlistReqStatusInfo.uid=getNodeValue(element_id);

			
			Element elementNickname =(Element)sub_element.getElementsByTagName("nickName").item(0); //fetch Nickname
			showHotlistReqStatusInfo.nick_name=getNodeValue(elementNickname);
			
			Element elementEmail =(Element)sub_element.getElementsByTagName("email").item(0); //fetch Email
			showHotlistReqStatusInfo.email=getNodeValue(elementEmail);
			
			Element elementDOB =(Element)sub_element.getElementsByTagName("dob").item(0); //fetch DOB
			showHotlistReqStatusInfo.dob=getNodeValue(elementDOB);
			
			Element elementSex =(Element)sub_element.getElementsByTagName("sex").item(0); //fetch Gender
			showHotlistReqStatusInfo.gender=getNodeValue(elementSex);
			
            Element elementLocation =(Element)sub_element.getElementsByTagName("location").item(0); //fetch Location
            showHotlistReqStatusInfo.location=getNodeValue(elementLocation);

            Element elementImage =(Element)sub_element.getElementsByTagName("image").item(0); //fetch Image
            showHotlistReqStatusInfo.image=getNodeValue(elementImage);
			
			Element elementStatus =(Element)sub_element.getElementsByTagName("statusText").item(0); //fetch Status
			showHotlistReqStatusInfo.status=getNodeValue(elementStatus);
			
			Element element_OnlineStatus =(Element)sub_element.getElementsByTagName("isLogin").item(0); //fetch Online Status
			showHotlistReqStatusInfo.online_status=getNodeValue(element_OnlineStatus);
			
			Element element_distance =(Element)sub_element.getElementsByTagName("distance").item(0); //fetch Distance
			showHotlistReqStatusInfo.distance=getNodeValue(element_distance);
			
			userInfoinfo_Vec.addElement(showHotlistReqStatusInfo);
			
								}
		
		return userInfoinfo_Vec;
						  
	}
		
		/**
		 * Parses a wink list response with the same action, totalRecord and users flow as search;
		 * the users are built by getWinklistInfo.
		 */
		public ShowWinkListReqStatus getShowWinkListReqStatus(Document xmlDoc){
			ShowWinkListReqStatus showWinkListReqStatus = new ShowWinkListReqStatus();
		
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
				Element element = (Element)nodeList.item(0);
				showWinkListReqStatus.action=getNodeValue(element);
					System.out.println("showWinkListReqStatus.action==" + showWinkListReqStatus.getAction());
		
					
				  Element elementtotalRecord = (Element)xmlDoc.getElementsByTagName("totalRecord").item(0);
				  showWinkListReqStatus.total_record = getNodeValue(elementtotalRecord);
				int totalRecord = Integer.parseInt(showWinkListReqStatus.getTotalRecord());
				
				if(showWinkListReqStatus.getAction().toString().equalsIgnoreCase("false")){
					System.out.println("false");
					Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
					Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
					showWinkListReqStatus.error=getNodeValue(elementError);
					}
					else{
				
					Element elementUserList =(Element)xmlDoc.getElementsByTagName("users").item(0); 
					showWinkListReqStatus.users = getWinklistInfo(elementUserList,totalRecord);
					
						}
				
			
			return showWinkListReqStatus;

		}	

		/**
		 * Reads the same eleven-tag user layout as getUserInfo into ShowWinkListReqStatusInfo,
		 * indexing user elements from 0 to totalRecord - 1.
		 */
		private Vector<ShowWinkListReqStatusInfo> getWinklistInfo(Element element,int totalRecord){
			
		Vector<ShowWinkListReqStatusInfo> userInfoinfo_Vec = new Vector();
		
			for(int i=0;i<totalRecord;i++)
			{
			ShowWinkListReqStatusInfo showWinkListReqStatusInfo = new ShowWinkListReqStatusInfo();
			NodeList nodeList_userlist = element.getElementsByTagName("user");  //fetch users
			Element sub_element=(Element)nodeList_userlist.item(i);
			
			NodeList nodeList = sub_element.getElementsByTagName("uid");  //Fetch ID
			Element element_id =(Element)nodeList.item(0); //fetch uid
			showWinkListReqStatusInfo.uid=getNodeValue(element_id);

			
			Element elementNickname =(Element)sub_element.getElementsByTagName("nickName").item(0); //fetch Nickname
			showWinkListReqStatusInfo.nick_name=getNodeValue(elementNickname);
			
			Element elementEmail =(Element)sub_element.getElementsByTagName("email").item(0); //fetch Email
			showWinkListReqStatusInfo.email=getNodeValue(elementEmail);
			
			Element elementDOB =(Element)sub_element.getElementsByTagName("dob").item(0); //fetch DOB
			showWinkListReqStatusInfo.dob=getNodeValue(elementDOB);
			
			Element elementSex =(Element)sub_element.getElementsByTagName("sex").item(0); //fetch Gender
			showWinkListReqStatusInfo.gender=getNodeValue(elementSex);
			
            Element elementLocation =(Element)sub_element.getElementsByTagName("location").item(0); //fetch Location
            showWinkListReqStatusInfo.location=getNodeValue(elementLocation);

            Element elementImage =(Element)sub_element.getElementsByTagName("image").item(0); //fetch Image
            showWinkListReqStatusInfo.image=getNodeValue(elementImage);
			
			Element elementStatus =(Element)sub_element.getElementsByTagName("statusText").item(0); //fetch Status
			showWinkListReqStatusInfo.status=getNodeValue(elementStatus);
			
			Element element_OnlineStatus =(Element)sub_element.getElementsByTagName("isLogin").item(0); //fetch Online Status
			showWinkListReqStatusInfo.online_status=getNodeValue(element_OnlineStatus);
			
			Element element_distance =(Element)sub_element.getElementsByTagName("distance").item(0); //fetch Distance
			showWinkListReqStatusInfo.distance=getNodeValue(element_distance);
			
			userInfoinfo_Vec.addElement(showWinkListReqStatusInfo);
			
								}
		
		return userInfoinfo_Vec;
						  
	}
		
		
		
		
		/**
		 * Parses the response listing users who winked, with the same action, totalRecord and
		 * users flow as search; it also prints a log line labelled as search.
		 */
		public WhoWinkMeReqStatus getWhoWinkMeReqStatus(Document xmlDoc){
			WhoWinkMeReqStatus whoWinkMeReqStatus = new WhoWinkMeReqStatus();
			
		
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
				Element element = (Element)nodeList.item(0);
				whoWinkMeReqStatus.action=getNodeValue(element);
					System.out.println("searchReqStatus.action==" + whoWinkMeReqStatus.getAction());
		
					
				  Element elementtotalRecord = (Element)xmlDoc.getElementsByTagName("totalRecord").item(0);
				  whoWinkMeReqStatus.total_record = getNodeValue(elementtotalRecord);
				int totalRecord = Integer.parseInt(whoWinkMeReqStatus.getTotalRecord());
				
				if(whoWinkMeReqStatus.getAction().toString().equalsIgnoreCase("false")){
					System.out.println("false");
					Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
					Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
					whoWinkMeReqStatus.error=getNodeValue(elementError);
					}
					else{
				
					Element elementUserList =(Element)xmlDoc.getElementsByTagName("users").item(0); 
					whoWinkMeReqStatus.users = getWhoWinkMeInfo(elementUserList,totalRecord);
					
						}
				
			
			return whoWinkMeReqStatus;

		}	

		/**
		 * Per-user walk identical in tags and indexing to getUserInfo, producing
		 * WhoWinkMeReqStatusInfo entries.
		 */
		private Vector<WhoWinkMeReqStatusInfo> getWhoWinkMeInfo(Element element,int totalRecord){
			
		Vector<WhoWinkMeReqStatusInfo> userInfoinfo_Vec = new Vector();
		
			for(int i=0;i<totalRecord;i++)
			{
			WhoWinkMeReqStatusInfo whoWinkMeReqStatusInfo = new WhoWinkMeReqStatusInfo();
			NodeList nodeList_userlist = element.getElementsByTagName("user");  //fetch users
			Element sub_element=(Element)nodeList_userlist.item(i);
			
			NodeList nodeList = sub_element.getElementsByTagName("uid");  //Fetch ID
			Element element_id =(Element)nodeList.item(0); //fetch uid
			whoWinkMeReqStatusInfo.uid=getNodeValue(element_id);

			
			Element elementNickname =(Element)sub_element.getElementsByTagName("nickName").item(0); //fetch Nickname
			whoWinkMeReqStatusInfo.nick_name=getNodeValue(elementNickname);
			
			Element elementEmail =(Element)sub_element.getElementsByTagName("email").item(0); //fetch Email
			whoWinkMeReqStatusInfo.email=getNodeValue(elementEmail);
			
			Element elementDOB =(Element)sub_element.getElementsByTagName("dob").item(0); //fetch DOB
			whoWinkMeReqStatusInfo.dob=getNodeValue(elementDOB);
			
			Element elementSex =(Element)sub_element.getElementsByTagName("sex").item(0); //fetch Gender
			whoWinkMeReqStatusInfo.gender=getNodeValue(elementSex);
			
            Element elementLocation =(Element)sub_element.getElementsByTagName("location").item(0); //fetch Location
            whoWinkMeReqStatusInfo.location=getNodeValue(elementLocation);

            Element elementImage =(Element)sub_element.getElementsByTagName("image").item(0); //fetch Image
            whoWinkMeReqStatusInfo.image=getNodeValue(elementImage);
			
			Element elementStatus =(Element)sub_element.getElementsByTagName("statusText").item(0); //fetch Status
			whoWinkMeReqStatusInfo.status=getNodeValue(elementStatus);
			
			Element element_OnlineStatus =(Element)sub_element.getElementsByTagName("isLogin").item(0); //fetch Online Status
			whoWinkMeReqStatusInfo.online_status=getNodeValue(element_OnlineStatus);
			
			Element element_distance =(Element)sub_element.getElementsByTagName("distance").item(0); //fetch Distance
			whoWinkMeReqStatusInfo.distance=getNodeValue(element_distance);
			
			userInfoinfo_Vec.addElement(whoWinkMeReqStatusInfo);
			
								}
		
		return userInfoinfo_Vec;
						  
	}
		

		/**
		 * Same action, totalRecord and users flow as search, building the list with
		 * getWhoThinkHotInfo.
		 */
		public WhoThinkHotReqStatus getWhoThinkHotReqStatus(Document xmlDoc){
			WhoThinkHotReqStatus whoThinkHotReqStatus = new WhoThinkHotReqStatus();
			
		
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
				Element element = (Element)nodeList.item(0);
				whoThinkHotReqStatus.action=getNodeValue(element);
					System.out.println("searchReqStatus.action==" + whoThinkHotReqStatus.getAction());
		
					
				  Element elementtotalRecord = (Element)xmlDoc.getElementsByTagName("totalRecord").item(0);
				  whoThinkHotReqStatus.total_record = getNodeValue(elementtotalRecord);
				int totalRecord = Integer.parseInt(whoThinkHotReqStatus.getTotalRecord());
				
				if(whoThinkHotReqStatus.getAction().toString().equalsIgnoreCase("false")){
					System.out.println("false");
					Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
					Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
					whoThinkHotReqStatus.error=getNodeValue(elementError);
					}
					else{
				
					Element elementUserList =(Element)xmlDoc.getElementsByTagName("users").item(0); 
					whoThinkHotReqStatus.users = getWhoThinkHotInfo(elementUserList,totalRecord);
					
						}
				
			
			return whoThinkHotReqStatus;

		}	

		/**
		 * Per-user walk identical to getUserInfo, producing WhoThinkHotReqStatusInfo entries.
		 * totalRecord bounds the loop, not the number of user elements found.
		 */
		private Vector<WhoThinkHotReqStatusInfo> getWhoThinkHotInfo(Element element,int totalRecord){
			
		Vector<WhoThinkHotReqStatusInfo> userInfoinfo_Vec = new Vector();
		
			for(int i=0;i<totalRecord;i++)
			{
			WhoThinkHotReqStatusInfo whoThinkHotReqStatusInfo = new WhoThinkHotReqStatusInfo();
			NodeList nodeList_userlist = element.getElementsByTagName("user");  //fetch users
			Element sub_element=(Element)nodeList_userlist.item(i);
			
			NodeList nodeList = sub_element.getElementsByTagName("uid");  //Fetch ID
			Element element_id =(Element)nodeList.item(0); //fetch uid
			whoThinkHotReqStatusInfo.uid=getNodeValue(element_id);

			
			Element elementNickname =(Element)sub_element.getElementsByTagName("nickName").item(0); //fetch Nickname
			whoThinkHotReqStatusInfo.nick_name=getNodeValue(elementNickname);
			
			Element elementEmail =(Element)sub_element.getElementsByTagName("email").item(0); //fetch Email
			whoThinkHotReqStatusInfo.email=getNodeValue(elementEmail);
			
			Element elementDOB =(Element)sub_element.getElementsByTagName("dob").item(0); //fetch DOB
			whoThinkHotReqStatusInfo.dob=getNodeValue(elementDOB);
			
			Element elementSex =(Element)sub_element.getElementsByTagName("sex").item(0); //fetch Gender
			whoThinkHotReqStatusInfo.gender=getNodeValue(elementSex);
			
            Element elementLocation =(Element)sub_element.getElementsByTagName("location").item(0); //fetch Location
            whoThinkHotReqStatusInfo.location=getNodeValue(elementLocation);

            Element elementImage =(Element)sub_element.getElementsByTagName("image").item(0); //fetch Image
            whoThinkHotReqStatusInfo.image=getNodeValue(elementImage);
			
			Element elementStatus =(Element)sub_element.getElementsByTagName("statusText").item(0); //fetch Status
			whoThinkHotReqStatusInfo.status=getNodeValue(elementStatus);
			
			Element element_OnlineStatus =(Element)sub_element.getElementsByTagName("isLogin").item(0); //fetch Online Status
			whoThinkHotReqStatusInfo.online_status=getNodeValue(element_OnlineStatus);
			
			Element element_distance =(Element)sub_element.getElementsByTagName("distance").item(0); //fetch Distance
			whoThinkHotReqStatusInfo.distance=getNodeValue(element_distance);
			
			userInfoinfo_Vec.addElement(whoThinkHotReqStatusInfo);
			
								}
		
		return userInfoinfo_Vec;
						  
	}
		
		
		
		
		
		
		/**
		 * Reads hotlist ids from inside the first gethotlist element; there is no action or error
		 * handling here. Both gethotlist and its totalRecord child must exist.
		 */
		public HotlistIDReqStatus getHotlistIDReqStatus(Document xmlDoc){
			HotlistIDReqStatus hotlistIDReqStatus = new HotlistIDReqStatus();
				
				NodeList nodeList_gethotlist = xmlDoc.getElementsByTagName("gethotlist");
				Element elementGethotlist = (Element)nodeList_gethotlist.item(0);
				
					Element element = (Element)elementGethotlist.getElementsByTagName("totalRecord").item(0);
					hotlistIDReqStatus.total_record=getNodeValue(element);
					// The parsed count is printed and then passed on as the loop bound for
					// getHotlistIDReqStatusInfo.
					int totalRecord = Integer.parseInt(hotlistIDReqStatus.getTotalRecord());
					System.out.println("totalRecord==" + totalRecord);
					
					// The zero check compares the raw text with "0", while the loop bound uses the
					// parsed int. Text such as "00" passes this check, but then parses to 0, so
					// the helper simply loops zero times.
					if(!hotlistIDReqStatus.getTotalRecord().toString().equalsIgnoreCase("0")){
					Element elementhotlistId = (Element)elementGethotlist.getElementsByTagName("hotlist").item(0);
					
					hotlistIDReqStatus.hotlistID = getHotlistIDReqStatusInfo(elementhotlistId,totalRecord);
					}
			return hotlistIDReqStatus;

		}	
		/**
		 * Collects the i-th hot_id under the hotlist element for each i below totalRecord, storing
		 * its text as uid. Any nesting depth counts, since getElementsByTagName searches all
		 * descendants.
		 */
		private Vector<HotlistIDReqStatusInfo> getHotlistIDReqStatusInfo(Element elementhotlistId,int totalRecord){
			Vector<HotlistIDReqStatusInfo> vec = new Vector();
			for(int i=0;i<totalRecord;i++){
				HotlistIDReqStatusInfo hotlistIDReqStatusInfo = new HotlistIDReqStatusInfo();

				NodeList node_hotlistId = elementhotlistId.getElementsByTagName("hot_id");
				Element element= (Element)node_hotlistId.item(i);
				hotlistIDReqStatusInfo.uid=getNodeValue(element);
				System.out.println("hotlistIDReqStatusInfo.uid==" + hotlistIDReqStatusInfo.uid);
				vec.addElement(hotlistIDReqStatusInfo);
			}
		
			return vec;
			
		}

		/**
		 * Like getHotlistIDReqStatus, but reads totalRecord and winklist from inside the first
		 * getwinklist element.
		 */
		public WinklistIDReqStatus getWinklistIDReqStatus(Document xmlDoc){
			WinklistIDReqStatus winklistIDReqStatus = new WinklistIDReqStatus();
				
				NodeList nodeList_getwinklist = xmlDoc.getElementsByTagName("getwinklist");
				Element elementGetwinklist = (Element)nodeList_getwinklist.item(0);
				
					Element elementwinktotalRecord = (Element)elementGetwinklist.getElementsByTagName("totalRecord").item(0);
					winklistIDReqStatus.total_record=getNodeValue(elementwinktotalRecord);
					int wink_totalRecord = Integer.parseInt(winklistIDReqStatus.getTotalRecord());
					
					// A count of exactly "0" skips the lookup, so winklistID is not assigned.
					if(!winklistIDReqStatus.getTotalRecord().toString().equalsIgnoreCase("0")){
					Element elementwinklist = (Element)elementGetwinklist.getElementsByTagName("winklist").item(0);
					winklistIDReqStatus.winklistID = getWinklistIDReqStatusInfo(elementwinklist,wink_totalRecord);
					}
	
			return winklistIDReqStatus;

		}	
		/**
		 * Builds one WinklistIDReqStatusInfo per index by pairing the i-th winkid with the i-th
		 * winkdate under the same winklist element. The pairing relies on both tags appearing in
		 * matching order and number; for example, with count 2, winkid[1] goes with winkdate[1].
		 */
		private Vector<WinklistIDReqStatusInfo> getWinklistIDReqStatusInfo(Element elementwinklist,int wink_totalRecord){
			Vector<WinklistIDReqStatusInfo> vec = new Vector();
			for(int i=0;i<wink_totalRecord;i++){
				WinklistIDReqStatusInfo winklistIDReqStatusInfo = new WinklistIDReqStatusInfo();

				NodeList node_winklistId = elementwinklist.getElementsByTagName("winkid");
				Element element= (Element)node_winklistId.item(i);
				winklistIDReqStatusInfo.wink_id=getNodeValue(element);
				

				Element elementwinkdate =(Element)elementwinklist.getElementsByTagName("winkdate").item(i); //fetch winkdate
				winklistIDReqStatusInfo.wink_date=getNodeValue(elementwinkdate);
				
				vec.addElement(winklistIDReqStatusInfo);
			}
		
			return vec;
			
		}
		
		
//Report User
		public ReportUserReqStatusInfo  getReportUserReqStatusInfo(Document xmlDoc){
			// Same action and errorlist pattern as registration and change password; on any action
			// other than "false", ignoring case, only action is set.
			ReportUserReqStatusInfo	reportUserReqStatusInfo = new ReportUserReqStatusInfo();
					
				NodeList nodeList = xmlDoc.getElementsByTagName("action");
					Element element = (Element)nodeList.item(0);
					reportUserReqStatusInfo.action=getNodeValue(element);

					if(reportUserReqStatusInfo.getAction().toString().equalsIgnoreCase("false")){
						System.out.println("false");
						Element elementErrorList = (Element)xmlDoc.getElementsByTagName("errorlist").item(0);
						Element elementError = (Element)elementErrorList.getElementsByTagName("error").item(0);
						reportUserReqStatusInfo.error=getNodeValue(elementError);
						
						}
						
					
				
					
				return reportUserReqStatusInfo;

			}

//Messages
		public MessageReqStatus  getMessageReqStatus(Document xmlDoc){
			MessageReqStatus	messageReqStatus = new MessageReqStatus();
					
				// There is no action check: totalRecord is read first and parsed as the number of
				// messages to walk.
				Element elementtotalRecord = (Element)xmlDoc.getElementsByTagName("totalRecord").item(0);
				messageReqStatus.total_record=getNodeValue(elementtotalRecord);
				int total= Integer.parseInt(messageReqStatus.getTotalRecord());
	
				// The whole Document, not one list element, is passed on, because each message is
				// matched by the messages tag anywhere in the document.
				messageReqStatus.message=getMessageReqStatusInfo(xmlDoc,total);
				
				return messageReqStatus;
		}
		
		/**
		 * For each index below total, takes the i-th messages element in the document and reads
		 * messageId, message and msg_image from it, then its comments block. Each messages element
		 * is treated as one message, so total must not be larger than the number of messages
		 * elements.
		 */
		private Vector<MessageReqStatusInfo> getMessageReqStatusInfo(Document doc,int total){
			Vector<MessageReqStatusInfo> vec = new Vector();
			for(int i=0;i<total;i++){
				MessageReqStatusInfo messageReqStatusInfo = new MessageReqStatusInfo();
				// Looking up messages by tag across the whole document means a message element
				// found here is inside the messages wrapper, but it is a different tag, so the two
				// names do not collide.
				NodeList nodeList_messsage = doc.getElementsByTagName("messages");
	
				Element elementmessage = (Element)nodeList_messsage.item(i);
				
				NodeList node_messageId = elementmessage.getElementsByTagName("messageId");
				Element messageId= (Element)node_messageId.item(0);
				messageReqStatusInfo.messageId=getNodeValue(messageId);
				
				Element elementmesg =(Element)elementmessage.getElementsByTagName("message").item(0); //fetch Message
				messageReqStatusInfo.message=getNodeValue(elementmesg);
	
				Element elementmesg_image =(Element)elementmessage.getElementsByTagName("msg_image").item(0); //fetch Msg Image
				messageReqStatusInfo.msg_image=getNodeValue(elementmesg_image);
				
				// Every message must contain a comments element, because its totalcoment child is
				// read unconditionally below.
				Element element_comment =(Element)elementmessage.getElementsByTagName("comments").item(0); //fetch comment
							
					// totalcoment is looked up inside this message's comments element only, so
					// each message carries its own count.
					NodeList node_total_cmnt = element_comment.getElementsByTagName("totalcoment");
					Element total_cmnt= (Element)node_total_cmnt.item(0);
					messageReqStatusInfo.total_comment=getNodeValue(total_cmnt);
					int total_comment= Integer.parseInt(messageReqStatusInfo.getTotalComment());
				
				// As with the id lists, the text is compared with "0" to skip the comment walk;
				// otherwise the parsed count bounds the loop. When skipped, comment_vec is not
				// assigned for that message.
				if(!messageReqStatusInfo.getTotalComment().toString().equalsIgnoreCase("0")){
				
				messageReqStatusInfo.comment_vec=getMessageCommentReqStatusInfo(element_comment,total_comment);
				}
				vec.addElement(messageReqStatusInfo);
			}
		
			return vec;
			
		}
		/**
		 * Reads the j-th cmt under one message's comments element for each j below total_comment,
		 * taking the first comment and cmt_image inside that cmt. Comments from different messages
		 * never mix, because the search starts at this message's comments element.
		 */
		private Vector<MessageCommentReqStatusInfo> getMessageCommentReqStatusInfo(Element element_comment,int total_comment){
			Vector<MessageCommentReqStatusInfo> cmnt_vec = new Vector();
			for(int j=0;j<total_comment;j++){
				MessageCommentReqStatusInfo messageCommentReqStatusInfo = new MessageCommentReqStatusInfo();
				
				NodeList nodeList_cmnt = element_comment.getElementsByTagName("cmt");
				Element element_cmnt = (Element)nodeList_cmnt.item(j);	
				
				NodeList node_comment = element_cmnt.getElementsByTagName("comment");
				Element comment= (Element)node_comment.item(0);
				messageCommentReqStatusInfo.comment=getNodeValue(comment);
				
				Element element_comment_image =(Element)element_cmnt.getElementsByTagName("cmt_image").item(0); //fetch Comment Image
				messageCommentReqStatusInfo.comment_img=getNodeValue(element_comment_image);
				
				cmnt_vec.addElement(messageCommentReqStatusInfo);
			}
		
			return cmnt_vec;
			
		}
		
		
		
		
		/**
		 * Static lookup that takes the first sTag descendant of eElement and returns the value of
		 * its first child node; none of the methods shown here call it.
		 */
		private static String getTagValue(String sTag, Element eElement)
			{

				// Chains item(0) and getChildNodes directly, so the tag must exist and have at
				// least one child for the call to return.
				NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
				Node nValue = nlList.item(0);
				return nValue.getNodeValue();
			}
		
		// value of the first child node, or "" when the element has no children
		private String getNodeValue(Element element){
			// Starts as the empty string, so an element with no children, such as an empty action
			// element, yields "" rather than null.
			String value="";
			NodeList childNodes=element.getChildNodes();
			// An element that is passed in as null fails on getChildNodes above, which is why
			// every caller needs its tag to be present.
			if(childNodes.getLength()==0)
				return value;
			
			Node firstChild=childNodes.item(0);

			// For a text child this is the element's text, for example "true" from an action
			// element holding true. If the first child is an element or comment node, DOM gives
			// null or the comment text instead, and leading whitespace text before a child element
			// is returned as is.
			value=firstChild.getNodeValue();
		
			return value;

			}	
		
	}
