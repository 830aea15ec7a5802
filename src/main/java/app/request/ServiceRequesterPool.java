/*
 * Process-wide cache that hands out one ServiceRequester per resource type, so all sends for the
 * same type share one pending-request slot.
 */
package app.request;

import android.content.Context;

import java.util.HashMap;

public class ServiceRequesterPool {

	private static Object lock = new Object();
	
	private static ServiceRequesterPool instance;


	private HashMap<Integer, ServiceRequester> requesters;
	
	private Context context;
	
	private ServiceRequesterPool(Context context) {
		// Only the application context is kept; the context passed on later getInstance calls is
		// ignored.
		this.context = context.getApplicationContext();
		this.requesters = new HashMap<>();
	}
	
	public static ServiceRequesterPool getInstance(Context context) {
		synchronized (lock) {
			if(instance == null) {
				instance = new ServiceRequesterPool(context);
			}
		}
		return instance;
	}
	
	public ServiceRequester getRequester(int resourceType) {
		ServiceRequester requester = requesters.get(resourceType);
		
		if(requester == null) {
			requester = new ServiceRequester(context, resourceType);
			requesters.put(resourceType, requester);
		}
		return requester;
	}
}
