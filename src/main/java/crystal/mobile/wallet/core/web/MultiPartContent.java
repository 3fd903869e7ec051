/*
 * Builds multipart form request bodies from two lists of name/value pairs: text fields whose
 * values are posted as strings, and file fields whose values are paths to files on disk. The same
 * content is offered in two forms, an Apache HttpEntity from getEntity and an OkHttp RequestBody
 * from getRequestBody. Only the OkHttp form lets the entry at the same index in fileNames replace
 * a file part's filename. No extra headers are supplied.
 */
package crystal.mobile.wallet.core.web;

import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultiPartContent implements IRequestContent{

	
	public static final String TAG = "MultiPartContent";
	public static final MediaType MEDIA_TYPE_FILE = MediaType.parse("application/octet-stream");
	
	/**
	 * Each pair's name is the form field name and its value is a file path opened with new File,
	 * so the path must point to a readable file when the body is sent.
	 */
	private final List<NameValuePair> Files;
	private final List<NameValuePair> Data;
	/**
	 * Matched to Files by index and may be null or shorter than Files; missing or empty entries
	 * fall back to the field name.
	 */
	private final List<String> fileNames;
	
	public MultiPartContent(List<NameValuePair> data, List<NameValuePair> files, List<String> fileNames){
		
		this.Data = data;
		this.Files = files;
		this.fileNames = fileNames;
		
	}
	
	@Override
	public HttpEntity getEntity() {
	
		MultipartEntity multipartEntity = new MultipartEntity();
	    
		for(NameValuePair pair : this.Data){
			try {
				multipartEntity.addPart(pair.getName(), new StringBody(pair.getValue()));
			} catch (UnsupportedEncodingException e) {
				
				// A field whose text cannot be encoded is logged and skipped, and the rest of the
				// entity is still built.
				e.printStackTrace();
			}
		}
		
		for(NameValuePair pair : this.Files){
			File file = new File(pair.getValue());			
			multipartEntity.addPart(pair.getName(), new FileBody(file));
		}
        
        return multipartEntity;
	}

	@Override
	public RequestBody getRequestBody(){
		
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
				 .setType(MultipartBody.FORM);
		
		CrystalLog.v("HttpPost","Multipart file");
		
		for(NameValuePair pair : this.Data){
			
			CrystalLog.v("HttpPost",pair.getName()+ " " + pair.getValue());
			requestBodyBuilder.addFormDataPart(pair.getName(),pair.getValue());
		}
	
		for(int i=0;i<this.Files.size();i++){
			NameValuePair pair = this.Files.get(i);
		    File file = new File(pair.getValue());
		    
		    CrystalLog.v("HttpPost","File: " + pair.getName());
		    // The part filename defaults to the field name, so with three files and fileNames of
		    // size one, files at index 1 and 2 are sent under their field names.
		    String itemFileName = pair.getName();

		    // Use the given file name when one is provided for this position
		    if(this.fileNames != null && this.fileNames.size()> i && !StringUtil.isNullOrEmpty(this.fileNames.get(i))){
		    	itemFileName = this.fileNames.get(i);
		    }
		    requestBodyBuilder.addFormDataPart(pair.getName(), itemFileName
		    									, RequestBody.create(MEDIA_TYPE_FILE, file));
		    
		}
		
		MultipartBody requestBody = requestBodyBuilder.build();
		
		
		return requestBody;
	}
	
	@Override
	public List<NameValuePair> getHeaders() {

		// Returns null rather than an empty list, so this content adds no headers of its own.
		return null;
	}

}
