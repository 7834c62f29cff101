package com.ixlevio.spoofcard.components;

import android.content.Context;

import com.ixlevio.spoofcard.datatypes.Call;
import com.ixlevio.spoofcard.datatypes.CallPlugins;

import java.util.ArrayList;

// TODO(dialer issue): skeleton
public class Dialer {
	private Context context;
	private DialerHandler handler;
	
	public Dialer(Context context) {
		this.context = context;
	}
	
	public void setHandler(DialerHandler handler) {
		this.handler = handler;
	}
	
	public void createCall(String eventType, CallPlugins plugins, ArrayList<Call> calls, boolean freeCall) {
	}
}
