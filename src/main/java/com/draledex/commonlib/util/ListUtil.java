/*
 * Removes duplicates from a list in place by sorting it and then deleting each element whose text
 * form equals its right neighbour; the same list, now sorted, is returned.
 */
package com.draledex.commonlib.util;

import java.util.Collections;
import java.util.List;

/**
 * List 핼퍼
 *
 */
public class ListUtil {
    public static void main(String[] args) 
    {
    }
    
    public static List removeDuplcated(List l_list) 
    {
        Collections.sort(l_list);
        for(int i=0;i<l_list.size()-1;i++) 
        {
            String l_str1 = String.valueOf(l_list.get(i));
            String l_str2 = String.valueOf(l_list.get(i+1));
            if(l_str2.equals(l_str1)) 
            {
                l_list.remove(i);
                i--;
            }
        }
        
        return l_list;
    }
}
