package com.prilezo.marathi;

import android.app.Service;
import android.os.Binder;

/** Local binder that hands a bound client the service itself. */
public class ServiceBinder extends Binder {

	private final Service service;

	public ServiceBinder(final Service theService) {
		service = theService;
	}

	public Service getService() {
		return service;
	}
}
