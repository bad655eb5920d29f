package com.elvonix.screen.react.activity;

/**
 * The launcher: the main tabs component.
 */
public class MainTabReactActivity extends MgcReactActivity {
	@Override
	protected String getMainComponentName() {
		return "mainTab";
	}
}
