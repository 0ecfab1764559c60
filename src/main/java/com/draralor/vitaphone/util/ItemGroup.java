/*
 * Named group of ImageItem entries, with an int type that starts at 0.
 */
package com.draralor.vitaphone.util;

import java.util.List;

public class ItemGroup
{
    public String name;
    
    public List<ImageItem> items;
    
    public int type = 0;
}
