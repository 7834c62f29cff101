package com.ixlevio.geocoders;

import android.util.Log;
import android.util.SparseArray;

/**
 * Runs submitted network threads one at a time on a single dispatcher thread. A newer submission
 * replaces the one that is running.
 */
public abstract class BaseGeocoder {
	protected volatile int in_progress_network_thread_id;
	protected volatile int network_thread_id;
	protected SparseArray<Thread> network_thread_queue;
	protected Thread network_thread_queue_thread;
	protected int thread_chunk_time = 250; /* in ms */
	protected String api_endpoint;
	
	public synchronized void submitNetworkThread(Thread network_thread) {
		// Both counters start at 0, so the first id is 1. The dispatcher treats an id equal to
		// in_progress_network_thread_id as "nothing new pending".
		network_thread_id++;
		Log.v("geocoder","Submitting a network thread " + network_thread_id);
		network_thread_queue.put(network_thread_id, network_thread);
		
		// The dispatcher thread is started the first time a thread is submitted.
		if (!network_thread_queue_thread.isAlive()) {
			network_thread_queue_thread.start();
		}
	}
	
	public abstract void geocodeAddress(String address, GeocoderResponseHandler response_handler);
	
	public BaseGeocoder(String api_endpoint) {
		this.api_endpoint = api_endpoint;
		network_thread_id = 0;
		in_progress_network_thread_id = 0;
		network_thread_queue = new SparseArray<Thread>();
		
		network_thread_queue_thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The dispatcher serves for as long as the geocoder lives, since a started thread
				// can't be started again.
				for (;;) {
					Log.v("geocoder", "Entering process loop");
					Log.v("geocoder","Network thread ID " + network_thread_id);
					Log.v("geocoder","In progress network thread ID " + in_progress_network_thread_id);
					
					/* Wait for the network_thread_id to differ from
					   the in_progress_network_thread_id -- this indicates
					   we have received a new network request with which to start */
					while (network_thread_id == in_progress_network_thread_id) {
						Log.v("geocoder", "In progress network thread has not been updated... sleeping for now");
						try {
							Thread.sleep(thread_chunk_time);
						} catch (InterruptedException e) {}
					}
					
					Log.v("geocoder","In progress network thread has been updated! -- "+network_thread_id);
					
					/* We have a new network request.  Let's start it and wait until it's complete.
					 * If the network_thread_id changes, we want to interrupt the thread. */
					Thread in_progress_thread;
					synchronized (BaseGeocoder.this) { /* submitNetworkThread may be adding one */
						in_progress_thread = network_thread_queue.get(network_thread_id);
						in_progress_network_thread_id = network_thread_id;
						network_thread_queue.remove(in_progress_network_thread_id); /* Remove from the queue*/
					}
					
					Log.v("geocoder","Starting the new thread marked as in_progress");
					in_progress_thread.start();
					
					// Polls every 50 ms until the request finishes or a newer id shows up.
					while (in_progress_thread.isAlive() && network_thread_id == in_progress_network_thread_id) {
						Log.v("geocoder","In progress thread is still alive, and maintains to be the active thread");
						try {
							Thread.sleep(50);
						} catch (InterruptedException ex) {}
					}
					
					// The thread can still be alive here only if a newer id replaced it. The
					// interrupt is a request to stop, and the worker checks for it itself.
					if (in_progress_thread.isAlive()) {
						Log.v("geocoder","Network thread ids have changed, but the thread is still alive... sending the interrupt now!");
						in_progress_thread.interrupt();
					}
				}
			}
		});
	} 
}
