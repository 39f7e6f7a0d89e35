/*
 * Manual test helpers. Two methods call server endpoints through MarketClient and print the raw
 * reply, and gsonTest prints the Gson JSON of a small object and of a map holding the same two
 * keys and values.
 */
package com.ixnovik.mealbox;

import android.app.Activity;

import com.google.gson.Gson;
import com.ixnovik.mealbox.Domain.Connection.MarketClient;
import com.ixnovik.mealbox.Domain.Connection.MarketClientListener;
import com.ixnovik.mealbox.Domain.Connection.MarketResult;
import com.ixnovik.mealbox.Domain.Connection.Models;

import java.util.HashMap;

public class Test {	
	public Test(Activity act){
	
	}
	void methodTest2(final Activity act){

		MarketClient.Shared().CallServerMethodSafe(act, "/api/misc/getStaticContent/",
		Models.Shared().newIDFull(2), new MarketClientListener<String>() {
			
			@Override
			public void resultReady(MarketResult<String> result) {
				System.out.println("sdf" + result.rawData);
				
			}
		},String.class,false);
	}
	/**
	 * Passes null as the request argument, unlike methodTest2.
	 */
	void methodTest1(final Activity act){

		MarketClient.Shared().CallServerMethodSafe(act, "/api/misc/getStaticContentList/",
		null, new MarketClientListener<String>() {
			
			@Override
			public void resultReady(MarketResult<String> result) {
				System.out.println("sdf" + result.rawData);
				
			}
		},String.class,false);
	}
	void gsonTest(){
		Gson gs = new Gson();
		System.out.println(gs.toJson(new c1() ));
		HashMap<String, Object> hm =new HashMap<String, Object>();
		hm.put("bsd", "vva");
		hm.put("asd", 12);
		// HashMap does not fix key order, so the two keys may appear in either order in this
		// output.
		System.out.println(gs.toJson(hm));
		System.out.println();
		
	}
	class c1{
		int asd=12;
		String bsd= "vva";
	}
}
