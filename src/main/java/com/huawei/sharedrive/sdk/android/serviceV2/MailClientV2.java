/*
 * Builds mail-send requests and posts them as JSON to /api/v2/mail on the "uam" service, parsing
 * the reply into UserResponseV2. Both methods fill a RestMailSendRequest with a type ("share" or
 * "link"), a recipient list, and the same eight named attributes in the same order: message,
 * nodeName, sender, linkCode, linkUrl, plainAccessCode, start, end. Message and sender are
 * URL-encoded as UTF-8 only when not blank, while nodeName is always sent as given. The two
 * methods differ in how recipients are built and in which link fields carry values.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.RequestAttribute;
import com.huawei.sharedrive.sdk.android.modelV2.request.RequestMail;
import com.huawei.sharedrive.sdk.android.modelV2.request.RestMailSendRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is in order to manipulate Email Restful API.<br>
 *
 */
public class MailClientV2{
	
	/**
	 * Created eagerly, and the private constructor prevents other instances.
	 */
	private static MailClientV2 instance = new MailClientV2() ;

    private MailClientV2() {
        super();
    }

    public static MailClientV2 getInstance() {
        return instance;
    }

    /**
     * user send share mail to sharer person
     *
     * @param rList email address to send to
     * @param message definition share message
     * @param nodeName send share name
     * @param from user name
     * @return response success or failed
     * @throws ClientException Exception thrown when anything wrong happened
     * @throws UnsupportedEncodingException 
     */
    public UserResponseV2 sendShareMail(String ufmToken, String rList, String message,
                                      String nodeName, String from)
            throws ClientException, UnsupportedEncodingException {
    	
        // rList is treated as a single address string and becomes the one recipient. The capacity
        // of 10 is only an initial size.
        List<RequestMail> mailTo = new ArrayList<RequestMail>(10);
        RequestMail rm = new RequestMail();
        rm.setEmail(rList);
    	mailTo.add(rm);
    	
        RestMailSendRequest rs = new RestMailSendRequest();
        rs.setType("share");
        rs.setMailTo(mailTo);
        
        // The capacity of 1 is only a starting size, since the list grows to hold all eight
        // attributes.
        List<RequestAttribute> params = new ArrayList<RequestAttribute>(1);
        RequestAttribute ra = new RequestAttribute();
        ra.setName("message");
        // URLEncoder turns "hi there" into "hi+there". A blank message leaves the value unset
        // rather than "", unlike nodeName.
        if(StringUtil.isNotBlank(message)){
			ra.setValue(URLEncoder.encode(message,"UTF-8"));
		}
        params.add(ra);
        
        RequestAttribute ra1 = new RequestAttribute();
        ra1.setName("nodeName");
        // Pre-setting "" means a blank or null nodeName is still sent as an empty string.
        ra1.setValue("");
        if(StringUtil.isNotBlank(nodeName)){
			ra1.setValue(nodeName);
		}
        params.add(ra1);
        
        RequestAttribute ra2 = new RequestAttribute();
        ra2.setName("sender");
        // The sender follows the same rule as the message: it is encoded when present and left
        // unset when blank.
        if(StringUtil.isNotBlank(from)){
			ra2.setValue(URLEncoder.encode(from,"UTF-8"));
		}
        params.add(ra2);
        
        // A share mail sends linkCode, linkUrl, plainAccessCode, start and end as empty strings,
        // but still includes them so the attribute set matches the link mail.
        RequestAttribute ra3 = new RequestAttribute();
        ra3.setName("linkCode");
        ra3.setValue("");
        params.add(ra3);
        
        RequestAttribute ra4 = new RequestAttribute();
        ra4.setName("linkUrl");
        ra4.setValue("");
        params.add(ra4);
        
        RequestAttribute ra5 = new RequestAttribute();
        ra5.setName("plainAccessCode");
        ra5.setValue("");
        params.add(ra5);
        
        RequestAttribute ra6 = new RequestAttribute();
        ra6.setName("start");
        ra6.setValue("");
        params.add(ra6);
        
        RequestAttribute ra7 = new RequestAttribute();
        ra7.setName("end");
        ra7.setValue("");
        params.add(ra7);
        
        rs.setParams(params);
        
        Map<String,String> requestHeader = new HashMap<String,String>();
        requestHeader.put("Authorization",ufmToken);
        
        // Serialization happens here, so every attribute set above is fixed at this point. Errors
        // from execute propagate as ClientException.
        HttpResult result = HttpManager.execute(1,"/api/v2/mail",requestHeader, JSONUtil.toJson(rs),
        		null,"uam");
        
        String content = result.getResponseBody() ;
        
        return JSONUtil.stringToObject(content,
                UserResponseV2.class);
        
    }

    /**
     * user send link mail to the given persons
     *
     * @param rList send to persons
     * @param message definition share message
     * @param nodeName send share name
     * @param from user name
     * @param linkUrl url of the link
     * @param plainAccessCode access code of the link
     * @return response success or failed
     * @throws ClientException Exception thrown when anything wrong happened
     * @throws UnsupportedEncodingException 
     */
    public UserResponseV2 sendLinkMail(String ufmToken, List<String> rList, String message,
                                      String nodeName, String from,String linkUrl,String plainAccessCode)
            throws ClientException, UnsupportedEncodingException {
    	
    	List<RequestMail> mailTo = new ArrayList<RequestMail>(10);
    	// Each address becomes its own RequestMail, in list order. An empty list still sends a
    	// request with no recipients, and a null list throws NullPointerException.
    	for(String email : rList){
    		RequestMail rm = new RequestMail();
            rm.setEmail(email);
            mailTo.add(rm);
    	}
        RestMailSendRequest rs = new RestMailSendRequest();
        rs.setType("link");
        rs.setMailTo(mailTo);
        
        List<RequestAttribute> params = new ArrayList<RequestAttribute>(1);
        RequestAttribute ra = new RequestAttribute();
        ra.setName("message");
        if(StringUtil.isNotBlank(message)){
			ra.setValue(URLEncoder.encode(message,"UTF-8"));
		}
        params.add(ra);
        
        RequestAttribute ra1 = new RequestAttribute();
        ra1.setName("nodeName");
        // This is the same outcome as the share mail, written with an explicit else.
        if(StringUtil.isNotBlank(nodeName)){
			ra1.setValue(nodeName);
		}else{
			ra1.setValue("");
		}
        params.add(ra1);
        
        RequestAttribute ra2 = new RequestAttribute();
        ra2.setName("sender");
        if(StringUtil.isNotBlank(from)){
			ra2.setValue(URLEncoder.encode(from,"UTF-8"));
		}
        params.add(ra2);
        
        // linkCode stays empty even in a link mail, and the link is identified by linkUrl and
        // plainAccessCode.
        RequestAttribute ra3 = new RequestAttribute();
        ra3.setName("linkCode");
        ra3.setValue("");
        params.add(ra3);
        
        RequestAttribute ra4 = new RequestAttribute();
        ra4.setName("linkUrl");
        // linkUrl and plainAccessCode are passed unencoded, so a null argument stays null in the
        // request.
        ra4.setValue(linkUrl);
        params.add(ra4);
        
        RequestAttribute ra5 = new RequestAttribute();
        ra5.setName("plainAccessCode");
        ra5.setValue(plainAccessCode);
        params.add(ra5);
        
        RequestAttribute ra6 = new RequestAttribute();
        ra6.setName("start");
        ra6.setValue("");
        params.add(ra6);
        
        RequestAttribute ra7 = new RequestAttribute();
        ra7.setName("end");
        ra7.setValue("");
        params.add(ra7);
        
        rs.setParams(params);
        
        Map<String,String> requestHeader = new HashMap<String,String>();
        requestHeader.put("Authorization",ufmToken);
        HttpResult result = HttpManager.execute(1,"/api/v2/mail",requestHeader, JSONUtil.toJson(rs),
        		null,"uam");
        
        String content = result.getResponseBody() ;
        
        return JSONUtil.stringToObject(content,
                UserResponseV2.class);
        
    }
}
