/*
 * Keeps a DSP user id in a ConfigFile under the dspuid key and reports it to a sync URL. The
 * worker thread loads the file with the app key and salt. It takes the id from a non-empty
 * override, from the stored value, or by fetching it from syncUrl, and saves any new value. Except
 * on the override path, it then puts both ids into the template URL and sends it. Every setting is
 * read from the outer Parameters through owner.
 */
package jp.dorretia.mediba;

import android.content.Context;

import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Synchronizes the DSP user id kept in the config file.<br>
 */
public class DorretiaIDSync {
	private Parameters parameters;
	
	final class DspUidSyncThread extends Thread {
		private DorretiaIDSync owner = null;
		private ConfigFile configFile = null;
		/**
		 * This is used only as the connect timeout, and at 0 HttpClient waits without limit; no
		 * read timeout is set.
		 */
		private int timeout = 0;
		private String dspUid = null;
		private LinkedHashMap<String, String> configMap = null;
		
		private int fetchDspUid() {
			int statusCode = -1;
			
			HttpClient client = new DefaultHttpClient();
			HttpParams clientParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(clientParams, timeout);
			clientParams.setParameter("http.useragent",
					owner.parameters.userAgent);
			HttpGet getRequest = new HttpGet(owner.parameters.syncUrl);

			try {
				HttpResponse response = client.execute(getRequest);
				HttpEntity entity = null;
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					entity = response.getEntity();
					String body = EntityUtils.toString(entity);
					// An empty 200 body stores nothing, but 200 is still returned, so run then
					// sends the sync request with an empty id.
					if (body != null && !body.equals("")) {
						dspUid = body;
						this.saveDspUid(body);
					}
				}
				// The status code is only reported once the body was handled.
				statusCode = responseCode;
			} catch (Exception e) {
			}

			// -1 means the request threw; any other value is the server's status code.
			return statusCode;
		}
		
		private void saveDspUid(String dspuid) {
			if (configFile != null) {
				// The whole map is rewritten each time; without a configFile, the id changes only
				// in memory.
				configMap = configFile.getValues();
				configMap.put("dspuid", dspuid);
				configFile.save(configMap);
			}
		}
		
		private int sendSyncRequest() {
			int statusCode = -1;

			String url = owner.parameters.dspUrlTemplate;

			HttpClient client = new DefaultHttpClient();
			HttpParams clientParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(clientParams, timeout);
			clientParams.setParameter("http.useragent",
					owner.parameters.userAgent);

			// replaceAll reads each id as a replacement string, so a $ or a backslash in it acts
			// as a group reference or escape. Example: ...?s=${SSP_USER_ID}&d=${DSP_USER_ID} with
			// ids a1 and b2 becomes ...?s=a1&d=b2.
			url = url.replaceAll("\\$\\{SSP_USER_ID\\}", owner.parameters.sspUserId);
			url = url.replaceAll("\\$\\{DSP_USER_ID\\}", dspUid);
			HttpGet getRequest = new HttpGet(url);
			
			try {
				HttpResponse response = client.execute(getRequest);
				statusCode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
			}

			// Callers ignore this code, and the request is never retried.
			return statusCode;
		}
	
		@Override
		public final void run() {
			if (configFile == null) {
				configFile = new ConfigFile(owner.parameters.context);
			}
			configFile.setKeys(owner.parameters.appKey, owner.parameters.salt);
			configFile.load();

			//Check whether the dspUid is defined in ConfigFile.
			configMap = configFile.getValues();
			dspUid = (configMap.containsKey("dspuid")) 
					? configMap.get("dspuid") : "";

			//When the dspUid override is defined, 
			//assign this value to dspUid and save it to Storage, 
			//immediately returns without executing the subsequent processing.
			if (owner.parameters.dspUidOverride != null 
					&& !owner.parameters.dspUidOverride.equals("")) {
				if (!owner.parameters.dspUidOverride.equals(dspUid)) {
					dspUid = owner.parameters.dspUidOverride;
					this.saveDspUid(owner.parameters.dspUidOverride);
				}
				// The override path never sends the sync request, even when the override was just
				// saved.
				return;
			}

			// When the dspUid is defined in Storage, 
			// immediately returns without executing the subsequent processing.
			if (dspUid != null && !dspUid.equals("")) {
				this.sendSyncRequest();
				return;
			}
			
			//Executes the following processing when 
			//the dspUid is not defined in Storage.
			//When an http result code is not 200, 
			//immediately returns without executing the subsequent processing.
			int retVal = this.fetchDspUid();
			// Only a 200 leads to the sync request; a failed fetch (-1) or any other status ends
			// the thread.
			if (retVal == HttpStatus.SC_OK) {
				this.sendSyncRequest();
			}
		}
	}
	 
    public static class Parameters {
		private Context context;
		private String appKey;
		private String salt;
		private String syncUrl;
		private String dspUrlTemplate;
		private String sspUserId;
		private String userAgent;
		private String dspUidOverride;
    }
}
