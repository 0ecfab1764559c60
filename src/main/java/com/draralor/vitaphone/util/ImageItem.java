/*
 * Serializable record of one selectable image: name, file path, checked flag and description.
 */
package com.draralor.vitaphone.util;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.Serializable;

public class ImageItem implements Serializable
{
    public String name;
    
    public String path;
    
    public boolean checked = false;

    public String description;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
    
    /**
     * Decodes the file at path through BitmapUtils on every call, with no caching. Returns null if
     * loading throws IOException.
     */
    public Bitmap getBitmap()
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapUtils.loadBitmap(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }
}
