// Stand-in for React Native's autolinked PackageList (the packages of the app's native dependencies).
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    ArrayList<ReactPackage> packages = new ArrayList<>();
    packages.add(new com.oney.WebRTCModule.WebRTCModulePackage());
    return packages;
  }
}
