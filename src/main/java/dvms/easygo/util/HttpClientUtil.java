/*
 * Sends form fields and files to HTTP servers and turns the replies into strings or a
 * ServerResponse. postRequest builds a URL-encoded UTF-8 POST through the Apache client and keeps
 * the status, body and two custom headers. uploadFile hands multipart building to
 * MultipartFormBuilder and returns the first reply line. postMultipart writes a multipart body by
 * hand over HttpURLConnection, loading the file first through readFileBytes. The server URL fields
 * are public and mutable.
 */
package dvms.easygo.util;

import android.util.Log;

import dvms.easygo.model.ServerResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpClientUtil {
	public static String serverUrl="http://travelapp.example/index2.php";
	public static String vnServerUrl="http://vn.travelapp.example/indexvn2.php";
	public static String asianServerUrl="http://asian.travelapp.example/indexasian2.php";
	public static String usServerUrl="http://us.travelapp.example/indexus2.php";
	public static String laServerUrl="http://la.travelapp.example/indexla2.php";
	public static String euServerUrl="http://eu.travelapp.example/indexeu2.php";
	public static String meaServerUrl="http://mea.travelapp.example/indexmea2.php";
	private static final String TAG = HttpClientUtil.class.getName();
	/**
	 * Starts empty and is never assigned in this class; callers choose which server URL goes here.
	 */
	public static String currentServerUrl="";
    /**
     * HTTP Post method
     * @param url
     * @param nameValuePairs
     * @return ServerResponse holding the status, content and headers, or null on error
     */
    public static ServerResponse postRequest(String url, Map<String, String> nameValuePairs)
    {
    	ServerResponse serverResponse=null;
        Log.i(TAG, "-----> Link: " + url);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        List<NameValuePair> params = null;
        
        // A null or empty map leaves params null, so the POST is then sent with no entity.
        if (nameValuePairs != null && nameValuePairs.size() > 0) {
	        params = new ArrayList<NameValuePair>(nameValuePairs.size());
	        for (String key : nameValuePairs.keySet()) {
	            params.add(new BasicNameValuePair(key, nameValuePairs.get(key)));
	            Log.i(TAG, "-----> Key: " + key + " :: Value: " + nameValuePairs.get(key));
	        }
        }
        // Created before the try so the status can be stored; any exception below discards it and
        // returns null instead.
        serverResponse=new ServerResponse();
        try {
        	
        	
            
        	if (params != null) {
        		  UrlEncodedFormEntity param= new UrlEncodedFormEntity(params, HTTP.UTF_8);
              	// Replaces the entity's content type so the charset is stated alongside the form
              	// encoding.
              	param.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
                param.setContentEncoding("UTF-8");
                httppost.setEntity(param);                       
            }
            HttpResponse response = httpclient.execute(httppost);
            int status = response.getStatusLine().getStatusCode();
            Log.i(TAG, "-----> Response Status: " + status);
            
            serverResponse.setStatusCode(status);
            // Only a 200 reply has its body and headers copied; any other status returns a
            // response holding just the status code.
            if (status == HttpStatus.SC_OK) {            	
            	try {
					BufferedReader in = new BufferedReader(
			                new InputStreamReader(response.getEntity().getContent()));
			        String line = "";
			        StringBuilder content = new StringBuilder("");
			        // readLine drops line breaks, so a body "a\nb" is stored as "ab".
			        while ((line = in.readLine()) != null) {
			            content.append(line);
			        }
			        Log.i(TAG, "-----> Content: " + content.toString());
			        serverResponse.setBody(content.toString().trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
                // Only the first value of the result header is kept, trimmed.
                Header[] headers=response.getHeaders("result");
                if (headers != null && headers.length > 0) {
                	Log.i(TAG, "-----> Service : " + headers[0].getValue().trim());
                	serverResponse.setResultHeader(headers[0].getValue().trim());
                }
                headers=response.getHeaders("service");
                if (headers != null && headers.length > 0) {
                	Log.i(TAG, "-----> Service : " + headers[0].getValue().trim());
                	// A service header that is not an integer throws NumberFormatException, which
                	// the outer catch turns into a null return despite the 200 status.
                	serverResponse.setServiceHeader(Integer.parseInt(headers[0].getValue().trim()));
                }                
            } else {
                // The error body is read only to log it; it is never stored in the response.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent()));
                String line = "";
                StringBuilder content = new StringBuilder("");
                while ((line = in.readLine()) != null) {
                    content.append(line);
                }
                Log.i(TAG, "-----> Content: " + content.toString());
            }
            return serverResponse;
        } catch (Exception e) {
            e.printStackTrace();
            
            return null;
        } finally {
            // Runs on every path, including the null return, so each call's client is shut down
            // after use.
            httpclient.getConnectionManager().shutdown();
        }
    }
    
    public static String uploadFile(String url,String filePath,String fieldName,Map<String, String> nameValuePairs)
    {
    	File uploadfile = new File(filePath);
    	try {
			MultipartFormBuilder form = new MultipartFormBuilder(url, "UTF-8");
			// nameValuePairs must not be null: the loop would throw, and the catch would return an
			// empty string.
			for (String key : nameValuePairs.keySet()) {
	        	form.addFormField(key,nameValuePairs.get(key));
	        	AppHelper.logInfo("Key ["+key+"] :: Value["+nameValuePairs.get(key)+"]");
	        }
			
			// A missing file is only logged; the form is still sent with just the text fields.
			if(uploadfile.exists()){
				AppHelper.logInfo("Key ["+fieldName+"] ::File ["+uploadfile.getAbsolutePath()+"] ton tai");
				form.addFilePart(fieldName, uploadfile);
			}
			else
				AppHelper.logInfo("Not Exist ["+filePath+"]");
			
			
			List<String> list=form.finish();
			AppHelper.logInfo("list<String> size = ["+list.size()+"]");
			// Only the first reply line is returned; the rest are printed. An empty list gives an
			// empty string.
			if(list!=null&&list.size()>0)
			{
				String result=list.get(0);
				AppHelper.logInfo("SERVER REPLIED:");
		        for (String line : list) {
		            System.out.println(line);
		        }
				return result;				
			}			
			else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
    }

	/**
	 * Returns the reply body as one string, or null when the file cannot be read or any step
	 * throws.
	 */
	public static String postMultipart(String serverUrl,
		      Map<String, String> parameters, String filename) {

		        String lineEnd = "\r\n";
		        String twoHyphens = "--";
		        // Each part starts with two hyphens plus this boundary, and the body ends with the
		        // boundary followed by two more hyphens.
		        String boundary = "---------------------------14737809831466499882746641449";

		        HttpURLConnection urlConn = null;
		        try {
		            byte[] buffer = null;
		            buffer = readFileBytes(filename);
		            // No connection is opened when the file is missing or unreadable.
		            if (buffer == null) return null;
		            URL url = new URL(serverUrl);
		            urlConn = (HttpURLConnection) url.openConnection();
		            urlConn.setDoInput(true);
		            urlConn.setDoOutput(true);
		            urlConn.setUseCaches(false);
		            urlConn.setRequestMethod("POST");

		            urlConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		            DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());

		            // writeBytes keeps only the low byte of each char, so names are written byte
		            // per char while values are UTF-8 encoded.
		            for (String key: parameters.keySet()) {
		                dos.writeBytes(twoHyphens + boundary + "\r\n");
		                dos.writeBytes("Content-Disposition: form-data; name=\""+key+"\"\r\n\r\n");
		                System.out.println("Content-Disposition: form-data; name=\""+key+"\"\r\n\r\n");
		                dos.write((parameters.get(key)+ "\r\n").getBytes("UTF-8"));
		            }
		            dos.writeBytes(twoHyphens + boundary + "\r\n" );
		            // The file part always uses the field name avatar and only the file's base
		            // name, with no Content-Type line of its own.
		            dos.writeBytes("Content-Disposition: form-data; name=\"avatar\"; filename=\"" + new File(filename).getName() + "\"\r\n");
		            dos.writeBytes(lineEnd);

		            dos.write(buffer, 0, buffer.length);
		            dos.writeBytes(lineEnd);
		            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		            dos.flush();
		            // Closing the stream sends the body before getInputStream reads the reply.
		            dos.close();

		            // HttpURLConnection throws here on an error status, which lands in the catch
		            // and returns null.
		            BufferedReader httpIn = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
		            String inputLine;
		            String response = "";
		            while ((inputLine = httpIn.readLine()) != null) {
		                response += inputLine;
		            }
		            System.out.println("------------->"+response);
		            httpIn.close();
		             return response;
		        } catch (Exception e) {
		            e.printStackTrace();
		        } finally {
		            // Disconnect runs on both success and failure.
		            if (urlConn != null) urlConn.disconnect();
		        }

		        return null;
		    }
	/**
	 * Loads a whole file into memory, returning null when it does not exist or a read fails.
	 */
	private static byte[] readFileBytes(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
	    		AppHelper.logError("File from camera OK "+file.getAbsolutePath());
    		}else{
    			AppHelper.logInfo("************");
			    AppHelper.logError("File "+filePath+" khong ton tai");
			    AppHelper.logInfo("************");
			    return null;
			}
            // Reads the file in 1024-byte chunks until read returns -1, then returns the collected
            // bytes.
            file = new File(file.getAbsolutePath());
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            inputStream.close();
            return byteBuffer.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
			AppHelper.logInfo("*****exception*******");
		    AppHelper.logError("File "+filePath+" khong ton tai");
		    AppHelper.logInfo("************");
		}
		return null;
   }


}
