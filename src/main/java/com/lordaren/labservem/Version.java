package com.lordaren.labservem;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Version {

	
	public static String version(Context context){
		final StringBuffer line = new StringBuffer();
		line.append("© 2021 Acme Testing Co");
		try{
			PackageInfo pinfo = null;
			String packageName = context.getPackageName();

			pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
			String version = pinfo.versionName;
			version += "." + "1";
			line.append(" (version ");
			line.append(version);
			line.append(")");
		}
		catch(Exception e){
			
		}
		
		return line.toString();
	}
}
