/*
 * Imports a font stream whose name encodes its metadata in underscore-separated parts. The stream
 * is copied under the last part as its file name, and the result is registered in TypefaceStore.
 */
package com.privetra.fui.feature.stamp.edit.typeface;

import android.content.Context;

import com.privetra.fui.utils.FileUtils;
import com.privetra.fui.utils.loglib.Logger;

import java.io.IOException;
import java.io.InputStream;

public class TypefaceParser {

    static String SEPARATOR="_";

    public static boolean importFile(Context context,String rootPath,String importPath,InputStream inputStream) throws IOException{

        if(!importPath.contains(SEPARATOR)){
            Logger.log("AppLog", "Not split:%s",importPath);
            return false;
        }

        // The stream is copied before the name is parsed, so a name with too few parts or
        // non-numeric fields throws after the file is already written. For example,
        // "font_3_0.1_0.2_0.5_a.ttf" stores a.ttf with index 3 and factors 0.1, 0.2 and 0.5.
        String shortPath=copyFile(rootPath,importPath,inputStream);

        // name parts: [1]=index, [2]=xFactor, [3]=yFactor, [4]=oneChar
        String[] params=importPath.split(SEPARATOR);
        int sorter=Integer.parseInt(params[1]);
        float xFactor=Float.valueOf(params[2]);
        float yFactor=Float.valueOf(params[3]);
        float oneCharEqWidth=Float.valueOf(params[4]);
        TypefaceStore.add(context,new PathTypeface(sorter,shortPath, new TypefaceOffset(xFactor,yFactor, oneCharEqWidth)));

        return true;
    }

    private static String copyFile(String rootPath,String filePath,InputStream inputStream) throws IOException{
        String[] params=filePath.split(SEPARATOR);
        String fileName=params[params.length-1];

        return FileUtils.saveStream(rootPath, fileName, inputStream);
    }

    public static String parseName(String importPath) {
        String[] params=importPath.split(SEPARATOR);
        // split never returns null. Fewer than two parts (no separator, or only trailing ones)
        // returns the input unchanged.
        if(params==null||params.length<2){
            return importPath;
        }
        return params[params.length - 1];
    }
}
