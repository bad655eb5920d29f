package com.elvonix.screen.provider;

import android.support.v4.content.FileProvider;

/**
 * Description：自定义FileProvider
 */

public class MyFileProvider extends FileProvider {

}
