/*
 * React Native package that returns JsAndroidModule as its one native module. Each call makes a
 * new module bound to the given React context.
 */
package com.elvonix.screen.react.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's native modules for JS.
 */
public class JsAndroidPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<NativeModule>();
		modules.add(new JsAndroidModule(reactContext));
		return modules;
	}
}
