/*
 * Builds SOAP requests for the mobile user system service, choosing the body by an integer request
 * type fixed at construction. getBody switches on that type and reads only the inputs it needs:
 * group and recipient id vectors, a group name filter, a full-name filter map, a mobile-only flag
 * and paging. Two helpers build shared pieces: buildPagerSettings for page number and size, and
 * buildGroupRecipientFilter for one selected group with optional recipient ids. getHeaders adds
 * one Authentication header, and fillEnvelope registers the prefixes these parts use.
 */
package app.alert;

import java.util.Hashtable;
import java.util.Vector;

import app.api.ServiceCall;

import app.core.AppHelper;

import app.model.PageInfo;
import app.model.SessionToken;

import soap.SoapEnvelope;
import soap.XmlFilterPart;
import soap.XmlNode;
import soap.XmlStringValue;
import soap.XmlValue;

import xml.element.XmlElement;

public final class UserSystemMessage extends ServiceCall{
	  
	  public final String username;
	  public final String password;
	  public final SessionToken session;
	  /**
	   * Selects the body in getBody; types 1 to 7 each have a case, and any other value yields a
	   * null body.
	   */
	  public final int requestType;
	  /**
	   * Needed by types 1, 2 and 6; with the three- and four-argument constructors it stays null
	   * until assigned.
	   */
	  public PageInfo paging;

	  /**
	   * Each element is sent as an arr:int entry. For types 2 and 6 a non-null vector must hold
	   * exactly one element: more throws UnsupportedOperationException, and an empty one fails at
	   * elementAt(0).
	   */
	  public Vector groupIds;          
	  public Vector recipientIds;
	  /**
	   * Only the "FullName" entry is read, by type 2; when the map is non-null that key must be
	   * present because toString is called on its value.
	   */
	  public Hashtable filterValues;
	  /**
	   * Sent by type 1 as GroupIdNameFilter whenever non-null, even when empty.
	   */
	  public String groupNameFilter;
	  /**
	   * Sent by type 1 as the text "true" or "false".
	   */
	  public boolean mobileOnly;

	  @Override
	  public final void fillEnvelope(final SoapEnvelope envelope) {
			 // Define needed namespaces.
	    	  envelope.addNamespace("mob", "http://schemas.notify.example/ws/2008/09/UserSystem/Mobile");
	    	  envelope.addNamespace("user", "http://schemas.notify.example/ws/2008/09/UserSystem");
	    	  envelope.addNamespace("arr", "http://schemas.microsoft.com/2003/10/Serialization/Arrays");
	    	  envelope.addNamespace("ss", "http://schemas.datacontract.org/2004/07/SWN.Framework.SessionState");
	    	  envelope.addNamespace("cg", "http://schemas.datacontract.org/2004/07/System.Collections.Generic");
	    }
	    
	    /**
	     * Sets the header inputs and the request type; every body input stays null or false.
	     */
	    public UserSystemMessage(final int reqType,
	                             final String username, 
	    		                 final String password,
	    		                 final SessionToken session){
	    	super();
	    	this.username = username;
	    	this.password = password;
	    	this.session = session;
	    	this.requestType = reqType;
	    }
	    
	    public UserSystemMessage(final int reqType,
								 final String username, 
								 final String password,
								 final SessionToken session,
								 final PageInfo paging){
			this(reqType, username, password, session);
			this.paging = paging;
		}

	    /**
	     * 
	     * @param groupIds the group ids
	     * @param recipientIds the recipient ids
	     */
		public UserSystemMessage(int reqType, String username, String password,
				SessionToken session, PageInfo paging,
				Vector groupIds, Vector recipientIds) {
			this(reqType, username, password, session, paging);
			this.groupIds = groupIds;
	    	this.recipientIds = recipientIds;
		}

		@Override
		public final XmlNode getBody() {
			// Loop index shared by the cases that build id arrays.
			int i;	    	
	    	switch(requestType) {
    		// GroupIds and RecipientIds are each sent only when their vector is non-null; an empty
    		// vector still sends an empty array element.
    		case 3:
    			{
		    		XmlNode body = new XmlNode(null, "mob:GetAddressesSummary");
	        		
		    		if(groupIds != null) {
		    			XmlNode array = new XmlNode(null, null);    			
		    			for(i = 0; i < groupIds.size(); ++i){
		    				array.addChild("arr:int", groupIds.elementAt(i));
		    			}    			
		    			body.addChild("mob:GroupIds", array);
		    		} 
		    		
		    		if(recipientIds != null) {
		    			XmlNode array = new XmlNode(null, null);
		    			for(i = 0; i < recipientIds.size(); ++i){
		    				array.addChild("arr:int", recipientIds.elementAt(i));
		    			}
			    		
	        			body.addChild("mob:RecipientIds", array);
		    		}
		    		
		    		return body;
    			}
    		case 1:
    			{
	        		XmlNode body = new XmlNode(null, "mob:GetGroups");
	        		
	        		if (groupNameFilter != null) {
	        			body.addChild("mob:GroupIdNameFilter", groupNameFilter);
	        		}
	        		body.addChild("mob:MobileGroupsOnly", String.valueOf(mobileOnly));
	        		
	        		XmlNode pagingSettings = new XmlNode(null, null);
	        		pagingSettings.addChild("user:MaxRowsCount", paging.pageSize);
	        		
	        		XmlNode simplePagerSettings = new XmlNode(null, null);
	        		// The row index is zero-based and derived from a one-based page number: page 3
	        		// with 20 rows starts at (3 - 1) * 20 = 40, and page 1 starts at 0.
	        		simplePagerSettings.addChild("user:StartRowIndex", (paging.pageNumber - 1) * paging.pageSize);
	        		
	        		pagingSettings.addChild("user:SimplePagerSettings", simplePagerSettings);
	        		body.addChild("mob:PagingSettings", pagingSettings);
	        		
	        		XmlNode sortingSettings = new XmlNode(null, null);
	        		// The sort field is a fixed comma-separated pair that the caller cannot
	        		// change.
	        		sortingSettings.addChild("user:Field", "NAME,MEMBER_GROUP_ID");
	        		body.addChild("mob:SortingSettings", sortingSettings);
	        		
	        		return body;
    			}
    			
    		// Type 4 takes no inputs and sends a GetAccount element with no children.
    		case 4:
	        	return new XmlNode(null, "mob:GetAccount");
	        	
    		case 5:
    			{
		    		XmlNode body = new XmlNode(null, "mob:GetRecipientDetails");
	        		
	        		if (recipientIds != null) {        		
	        			XmlNode array = new XmlNode(null, null);
	        			for(i = 0; i < recipientIds.size(); ++i) {
	        				array.addChild("arr:int", recipientIds.elementAt(i));
	        			}        		
		        		
	        			// The element name here is mob:recipientIds with a lowercase r, unlike
	        			// mob:RecipientIds in type 3.
	        			body.addChild("mob:recipientIds", array);                  
	        		}
	        		
	        		return body;               
    			}
    		
    		// Type 2 builds a recipient query from an optional full-name Contains filter, a Union
    		// group join, an optional single-group filter and pager settings.
    		case 2:
    			{
	                XmlNode body = new XmlNode(null, "mob:GetRecipientsContract");
	                
	                XmlNode groupRecipientFilterElement = new XmlNode(null, null);
	        		XmlNode rootExpression;	        				
	                // With no filter map, the RootExpression element is left out entirely.
	                if (filterValues != null) {
	                	rootExpression = new XmlNode(null, null);
	                    rootExpression.addAttribute("xsi:type", "user:FilterExpression");
	                    {                    		
	                   		rootExpression.addChild("user:IsExtended", "false");
	                   		rootExpression.addChild("user:Operation", "Contains");
	                   		rootExpression.addChild("user:Path", "FullName");	                   				                		
	                   		
	                   		// The value is appended to parts directly, as an XmlFilterPart with a
	                   		// String value type and a quoted XmlStringValue, rather than through
	                   		// addChild.
	                   		XmlFilterPart valuePart = new XmlFilterPart();
	                   		valuePart.name = "user:Value";
	                   		valuePart.valueType = String.class;
	                   		XmlValue xmlValue = new XmlStringValue(null, null, filterValues.get("FullName").toString());
	                   		xmlValue.quoted = true;
	                   		valuePart.value = xmlValue;
	                   		rootExpression.parts.addElement(valuePart);	                   		
	                	}
	                	
	                	groupRecipientFilterElement.addChild("user:RootExpression", rootExpression);
	                }
	                groupRecipientFilterElement.addChild("user:GroupJoin", "Union");
	                
	                if(groupIds != null) {
	                	// A null vector omits GroupRecipientFilters, and more than one group id
	                	// throws before anything is attached.
	                	if(groupIds.size() > 1) {
	                		throw new UnsupportedOperationException("Multi-group request should be implemented");
	                	} else {
	                		groupRecipientFilterElement.addChild("user:GroupRecipientFilters", buildGroupRecipientFilter());
	                	}
	                }
	                body.addChild("mob:GroupRecipientFilter", groupRecipientFilterElement);
			        body.addChild("mob:PagerSettings", buildPagerSettings());
			        
			        return body;
    			}
	    		
    		// Type 6 uses the same group filter and pager as type 2 but adds no name filter or
    		// group join, and sends IncludeContactPoints as "1".
    		case 6:
    			{
	                XmlNode body = new XmlNode(null, "mob:GetRecipientsContract");
	                
	                XmlNode groupRecipientFilterElement = new XmlNode(null, null);	            
	                if(groupIds != null) {
	                	if(groupIds.size() > 1) {
	                		throw new UnsupportedOperationException("Multi-group request should be implemented");
	                	} else {
	                		groupRecipientFilterElement.addChild("user:GroupRecipientFilters", buildGroupRecipientFilter());
	                	}
	                }
	                body.addChild("mob:GroupRecipientFilter", groupRecipientFilterElement);
	                body.addChild("mob:PagerSettings", buildPagerSettings());
	                
	                body.addChild("mob:IncludeContactPoints", "1");
	                
	        		return body;
    			}
	    		
    		// Type 7 reuses the GetGroups element name of type 1 but sends only the GroupIds list
    		// when one is given, with no paging or sort settings.
    		case 7:        		
    			{
		    		XmlNode body = new XmlNode(null, "mob:GetGroups");
	        		
	        		if (groupIds != null) {        		
	        			XmlNode array = new XmlNode(null, null);
	        			for(i = 0; i < groupIds.size(); ++i) {
	        				array.addChild("arr:int", groupIds.elementAt(i));
	        			}        		
		        		
	        			body.addChild("mob:GroupIds", array);
	        		}
	        		
	        		return body;
    			}
    		
    		default:
        		return null;
	    	}
	    }

		/**
		 * Authentication, Password, SessionToken and Username are created from the full namespace
		 * URI and a local name, while the token's children use the ss prefix. The order is
		 * Password, SessionToken, then Username, and session must be non-null.
		 */
		@Override
		public final XmlElement[] getHeaders() {
			// Put needed headers to send.
	        Vector headers = new Vector();
	        
	        XmlElement authentication = new XmlElement(1).createEntry("http://schemas.notify.example/ws/2008/09/UserSystem/Mobile", "Authentication");
	        {        
	        	AppHelper mobPassword = authentication.createEntry("http://schemas.notify.example/ws/2008/09/UserSystem/Mobile", "Password");        
	        	mobPassword.addChild(4, password);
	        	authentication.addChild(2, mobPassword);
	        	
	        	XmlElement sessionToken = authentication.createEntry("http://schemas.notify.example/ws/2008/09/UserSystem/Mobile", "SessionToken");
	        	{
	        		AppHelper sessionIdentifier = sessionToken.createEntry(null, "ss:SessionIdentifier");
	        		sessionIdentifier.addChild(4, session.sessionId);
	        		sessionToken.addChild(2, sessionIdentifier);
	        		
	        		AppHelper sessionIdentifierHash = sessionToken.createEntry(null, "ss:SessionIdentifierHash");
	        		sessionIdentifierHash.addChild(4, session.sessionIdHash);
	        		sessionToken.addChild(2, sessionIdentifierHash);
	        	}
	        	authentication.addChild(2, sessionToken);
	        	
	        	AppHelper mobUsername = authentication.createEntry("http://schemas.notify.example/ws/2008/09/UserSystem/Mobile", "Username");
	        	mobUsername.addChild(4, username);
	        	authentication.addChild(2, mobUsername);
	        }
	        headers.addElement(authentication);
	        
	        XmlElement[] result = new XmlElement[headers.size()];
	        for (int i = 0; i < headers.size(); ++i) {
	             result[i] = (XmlElement)(headers.elementAt(i));
	        }
	        
	        return result;
		}
		
		/**
		 * Sorting is fixed to ascending on LastName, and paging must be non-null. Unlike type 1,
		 * which sends a row offset, this sends the page number and page size straight from paging.
		 */
		public final XmlNode buildPagerSettings(){
			XmlNode pagerSettings = new XmlNode(null, null);
			
            XmlNode fieldForSorting = new XmlNode(null, null);
            
            XmlNode direction = new XmlNode(null, null);
            // Direction and Field both sit in a node that is itself attached under the name
            // user:Direction.
            direction.addChild("user:Direction", "Ascending");
            direction.addChild("user:Field", "LastName");
            
            fieldForSorting.addChild("user:Direction", direction);
            pagerSettings.addChild("user:FieldsForSorting", fieldForSorting);
            
            pagerSettings.addChild("user:PageNumber", paging.pageNumber);
            pagerSettings.addChild("user:RowsPerPage", paging.pageSize);
            
            return pagerSettings;
		}
		
		/**
		 * Reads only the first group id, which is why types 2 and 6 reject more than one before
		 * calling it; with recipientIds null, SelectedRecipientIds is omitted.
		 */
		public final XmlNode buildGroupRecipientFilter() {
            XmlNode groupRecipientFilterElement = new XmlNode(null, null);
            
            XmlNode recipientGroupFilterElement = new XmlNode(null, null);               
            recipientGroupFilterElement.addChild("user:SelectedGroupId", groupIds.elementAt(0));
                        
            if(recipientIds != null) {
            	XmlNode array = new XmlNode(null, null);
            	for(int i = 0; i < recipientIds.size(); ++i) {
            		array.addChild("arr:int", recipientIds.elementAt(i));
            	}        	
            	
            	recipientGroupFilterElement.addChild("user:SelectedRecipientIds", array);
            }
            
            groupRecipientFilterElement.addChild("user:RecipientGroupFilterElement", recipientGroupFilterElement);
            
            return groupRecipientFilterElement;
		}
}
