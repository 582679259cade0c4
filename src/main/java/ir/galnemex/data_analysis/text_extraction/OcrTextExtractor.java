/*
 * Sends an image or PDF to a web OCR service and returns the recognised text as a list of strings.
 * Settings come from a TextExtractorConfiguration or, with the no-argument constructor, from a
 * config.properties resource: the base URL, the upload, process and result paths, the default
 * language and the timeout. extractText runs three stages over one HTTP client. It uploads the
 * file to get an id, starts processing that id in a chosen language, then polls the result path
 * until success, error or timeout. Failures end in null rather than an exception.
 */
package ir.galnemex.data_analysis.text_extraction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.galnemex.data_analysis.text_extraction.config.TextExtractorConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class OcrTextExtractor {
	/**
	 * Set on the first getInstance call through the no-argument constructor, so the shared
	 * instance always reads config.properties.
	 */
	private static OcrTextExtractor singleInstance;
	
	/**
	 * Used only by the no-argument constructor to read the properties resource.
	 */
	private InputStream input;
	private TextExtractorConfiguration config;
	public static OcrTextExtractor getInstance() {
		if (singleInstance == null) {
		
			singleInstance = new OcrTextExtractor();
		}
		return 
		singleInstance;
	}
	
	public OcrTextExtractor(TextExtractorConfiguration config) {
		this.config = config;
	}
	
	public OcrTextExtractor() {
		// A relative resource name resolves against this class's package.
		input = getClass().getResourceAsStream("config.properties");
		Properties prop = new Properties();
		config = new TextExtractorConfiguration();
		try {
			// load a properties file
			prop.load(input);

			// get the property values
			config.setWebOcr(prop.getProperty("WebOcr"));
			config.setUploadPath(prop.getProperty("uploadPath"));
			config.setProcessPath(prop.getProperty("processPath"));
			config.setResultPath(prop.getProperty("resultPath"));
			config.setDefaultLanguageOcr(prop.getProperty("defaultLanguageOcr"));
			// Kept as a string; the polling loop parses it as milliseconds with Long.valueOf.
			config.setOcrTimeOut(prop.getProperty("ocrTimeOut"));
		} catch (IOException ex) {
			// Only printed, so config keeps whichever values were set before the failure.
			ex.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public List<String> extractText(InputStreamFactory newFactory, String fileName, String language, String fileType) {
		
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

			BufferedReader bufferedReader;
			HttpResponse res;
			StringBuffer responseBufferUpload;
			HttpPost postUpload;
			
			// Only types containing "image" or exactly equal to "application/pdf" are sent.
			// Anything else, such as "application/pdf; charset=x", returns null before any
			// request.
			if(fileType.contains("image") || fileType.equals("application/pdf")) {
				postUpload = new HttpPost(config.getWebOcr() + "/" + config.getUploadPath());
			}
			else {
				return null;		
			}
			MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
			// The whole file is read into memory and the stream closed before the request is
			// built.
			try (InputStream uploadStream = newFactory.createInputStream()) {
				mpEntity.addPart("upload", new ByteArrayBody(IOUtils.toByteArray(uploadStream) , fileName));
			}
			postUpload.setEntity(mpEntity.build());
			
			res = client.execute(postUpload);
			// Lines are concatenated without separators, decoded with the platform default
			// charset.
			bufferedReader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
			String lineUpload;
			responseBufferUpload = new StringBuffer();
			while ((lineUpload = bufferedReader.readLine()) != null) {
				responseBufferUpload.append(lineUpload);
			}
			bufferedReader.close();

			ObjectMapper mapper = new ObjectMapper();
			JsonNode rootNode = mapper.readTree(responseBufferUpload.toString());
			// Each response is read as {"message":{"status":...,"message":...}}; here the inner
			// message is the id used in the process and result paths. A missing field throws and
			// ends in null.
			String status = rootNode.get("message").get("status").asText();
			
			if(!status.equals("success")) {
				return null;
			}
			
			String extuid = rootNode.get("message").get("message").asText();
			
			// Matching is case-insensitive: "Farsi" maps to "fa", "ENGLISH" to "eng", and null or
			// any other value to the configured default.
			String lang = "";
			if(language==null)
				lang = config.getDefaultLanguageOcr();
			else if(language.toLowerCase().equals("farsi")){
				lang = "fa";
			}
			else if(language.toLowerCase().equals("english")){
				lang = "eng";
			}
			else {
				lang = config.getDefaultLanguageOcr();				
			}
			
			
			
			// For example, base/process/<id>/fa when the paths are "process" and the language is
			// Farsi.
			HttpPost post = new HttpPost(config.getWebOcr() + "/" + config.getProcessPath() + "/" + extuid + "/" + lang);			

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// The three processing options are sent as form fields with the string value "false".
			nameValuePairs.add(new BasicNameValuePair("pla", "false"));
			nameValuePairs.add(new BasicNameValuePair("enhancement_binarization", "false"));
			nameValuePairs.add(new BasicNameValuePair("deskew", "false"));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			
			HttpResponse responseProcess = client.execute(post);
			BufferedReader rd = new BufferedReader(new InputStreamReader(responseProcess.getEntity().getContent()));
			StringBuffer responseBuffer = new StringBuffer();
			String line;
			while ((line = rd.readLine()) != null) {
				responseBuffer.append(line);
			}
			rd.close();

			JsonNode responseJson =  mapper.readTree(responseBuffer.toString());
			String resultProcess = responseJson.get("message").get("status").asText();
			if(!resultProcess.equals("success")) {
				return null;
			}
			
			String resultStatus = "";
			// The time check runs before each round, and every round sleeps 5 seconds, even after
			// success. With ocrTimeOut 12000, rounds start at about 0, 5 and 10 seconds, and the
			// loop ends near 15 seconds. The limit bounds when rounds start, not the total time.
			long startTime = System.currentTimeMillis();
			JsonNode ocrResult = null;
			// poll for the result until it finishes, fails or the timeout (in milliseconds) passes
			while(!resultStatus.equals("success") && ((System.currentTimeMillis() - startTime) <= Long.valueOf(config.getOcrTimeOut())) && !resultStatus.equals("error")) {
				
				URL urlResult = new URL(config.getWebOcr() + "/" + config.getResultPath() + "/" + extuid);
				HttpURLConnection conResult = (HttpURLConnection) urlResult.openConnection();
				conResult.setRequestMethod("GET");

				// Decodes the result as UTF-8, while the upload and process responses use the
				// platform default charset.
				BufferedReader inResult = new BufferedReader(new InputStreamReader(conResult.getInputStream(), StandardCharsets.UTF_8));

				String inputResult;
				StringBuffer resultBuffer = new StringBuffer();

				while ((inputResult = inResult.readLine()) != null) {
					resultBuffer.append(inputResult);
				}
				inResult.close();
				JsonNode resultJson =  mapper.readTree(resultBuffer.toString());
				resultStatus = resultJson.get("message").get("status").asText();
				ocrResult = resultJson.get("message").get("message");
				Thread.sleep(5000);
			}
			
			// Reached on status "error", on any other non-success status, or when the time ran
			// out.
			if(!resultStatus.equals("success")) {
				return null;
			}
			
			Gson gson = new Gson();
			
			return gson.fromJson(ocrResult.toString(),
                    new TypeToken<List<String>>(){}.getType());
			
		} catch (Exception e) {
			// Network errors, unexpected JSON, missing fields and a non-numeric timeout all end
			// here and yield null.
			e.printStackTrace();
		}
		return null;
		
		
	}

}
