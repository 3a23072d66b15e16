/*
 * Lenient helpers that turn strings, JSON and files into values, falling back to 0, "" or a given
 * default instead of throwing on blank or malformed input. getParam reads one key out of
 * parseParams. getWeightItem reads string weights through parseInt and draws with getRandom.
 * getJsonString reads from the application's private files through DexApplication.instance, so
 * that instance must be set before the call. str2HexStr and hexStr2Str are a round-trip pair over
 * the default charset.
 */
package com.alvelix.plugin.utility;

import android.os.Bundle;
import android.text.TextUtils;

import com.alvelix.plugin.context.DexApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {

    public static boolean isBlankString(String str)
    {
        return TextUtils.isEmpty(str);
    }
    
    /**
     * Copies each top-level key of a JSON object into a Bundle. A value whose text parses as an
     * int is stored with putInt, so both 5 and "5" become ints. Anything else is stored as its
     * text, so "5.0" stays a string and a nested object keeps its JSON text. Text that is not a
     * JSON object gives an empty Bundle.
     */
    public static Bundle parseBundle(String strJson){
        Bundle bundle = new Bundle();
        try{
            JSONObject jsonObject = new JSONObject(strJson);
            Iterator<String> it =  jsonObject.keys();
            while(it.hasNext()) {
                String key = it.next();
                if (key != null){
                    String value = jsonObject.get(key).toString();
                    try {
                        bundle.putInt(key, Integer.parseInt(value));
                    }catch (Exception e){
                        bundle.putString(key, value);
                    }
                }
            }
        }catch (JSONException e){

        }
            return bundle;
    }

    /**
     * Blank input gives 0. Text with a dot is parsed as a float and truncated, so "3.7" gives 3.
     * Other text that does not parse, such as "abc", also gives 0.
     */
    public static int parseInt(String str)
    {
        if(isBlankString(str)){
            return 0;
        }
        if(str.contains(".")){
            return (int)parseFloat(str, 0);
        }
        return parseInt(str, 0);
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both
     * return the default.
     */
    public static int parseInt(String str,int defaultValue)
    {
        int result = defaultValue;
        try
        {
            result = Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
        }
        return result;
    }

    public static Long parseLong(String str,Long defaultValue)
    {
        Long result = defaultValue;
        try
        {
            result = Long.parseLong(str);
        }
        catch (NumberFormatException e)
        {
        }
        return result;
    }
    
    public static float parseFloat(String str,float defaultValue)
    {
        float result = defaultValue;
        try
        {
            result = Float.parseFloat(str);
        }
        catch (NumberFormatException e)
        {
        }
        return result;
    }
    
    /**
     * Returns "" when the key is absent or reading it fails.
     */
    public static String getStrFromJson(JSONObject jo, String name)
    {
        String result = "";
        try
        {
            if (jo.has(name))
            {
                result = jo.getString(name);
            }
        }
        catch (Exception e)
        {
            
        }
        return result;
    }
    
    /**
     * Reads "{key=value}" groups, so "{a=1} {b=2}" gives a=1 and b=2. Text outside braces is
     * ignored, and keys and values are trimmed. A group splits at its first '=', so "{a=b=c}" maps
     * a to "b=c". A group with no '=', or one that starts with '=', is skipped. A later duplicate
     * key overwrites an earlier one, and an unclosed '{' ends the scan.
     */
    public static Map<String, String> parseParams(String params)
    {
        Map<String, String> map = new HashMap<String, String>();
        if (params == null || "".equals(params.trim()))
            return map;
        params = params.trim();
        int start = -1;
        int end = -1;
        while ((start = params.indexOf('{')) >= 0)
        {
            end = params.indexOf('}', start);
            if (end <= 0)
                break;
            start++;
            String param = params.substring(start, end);
            if (param.indexOf("=") > 0)
            {
                int index = param.indexOf("=");
                String key = param.substring(0, index).trim();
                String value = param.substring(index + 1).trim();
                map.put(key, value);
            }
            end++;
            // Drops everything up to and including the closing brace, so the next indexOf('{')
            // finds the following group.
            params = params.substring(end);
        }
        
        return map;
    }
    
    /**
     * A missing key gives "", so callers cannot tell an absent key from an empty value.
     */
    public static String getParam(String params, String key)
    {
        String result = "";
        Map<String, String> map = parseParams(params);
        String value = map.get(key);
        if (value != null)
            result = value;
        return result;
    }
    
    /**
     * Lines are joined with no separator, so line breaks in the file are lost. A missing file or a
     * read error gives "".
     */
    public static String getJsonString(String jsonName)
    {
        String result = "";
        if(TextUtils.isEmpty(jsonName))
        {
            return result;
        }
        
        File file = DexApplication.instance.getFileStreamPath(jsonName);
        if (file != null)
        {
            try
            {
                Scanner sc = new Scanner(file, "UTF-8");
                StringBuilder sb = new StringBuilder();
                while (sc.hasNextLine())
                {
                    String line = sc.nextLine();
                    sb.append(line);
                }
                result = sb.toString();
                sc.close();
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }
    
    /**
     * Parses the text in the device's default time zone and returns epoch milliseconds, or 0 if
     * parsing fails.
     */
    public static long parseDate(String date){
        long dateSp = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parsed = format.parse(date);
            dateSp = parsed.getTime();
        } catch (Exception e) {
        }

        return dateSp;
    }
    
    /**
     * The map holds key-to-weight strings read through parseInt. A null or empty map, or a total
     * weight of 0, gives "". Which key wins for a given draw depends on the map's iteration order.
     */
    public static String getWeightItem(Map<String, String> map)
    {
        if (map == null || map.size() == 0)
        {
            return "";
        }
        Iterator<Map.Entry<String, String>> entry = map.entrySet().iterator();
        
        int amount = 0;
        String result = "";
        while (entry.hasNext())
        {
            Map.Entry<String, String> me = entry.next();
            int weight = ParseUtils.parseInt(me.getValue());
            if (weight > 0)
            {
                amount += weight;
            }
        }
        if (amount > 0)
        {
            int value = getRandom(0,amount);
            int total = 0;
            entry = map.entrySet().iterator();
            while (entry.hasNext())
            {
                Map.Entry<String, String> me = entry.next();
                int weight = ParseUtils.parseInt(me.getValue());
                // A zero weight adds nothing to the running total, so that key can never be the
                // first to reach the draw. Negative weights are skipped the same way.
                if (weight >= 0)
                {
                    total += weight;
                }
                // The drawn value runs from 1 to the total, and the first key whose running total
                // reaches it wins. With a=1 and b=3 in that iteration order, the totals are 1 and 4,
                // so a wins one draw in four.
                if (total >= value)
                {
                    result = me.getKey();
                    break;
                }
            }
        }
        return result;
    }
    
    // Draws an int from min + 1 to max.
    public static int getRandom(int min, int max)
    {
        // Math.random() is below 1, so getRandom(0, 4) computes a value in [1, 5) that the cast
        // truncates to 1 through 4.
        return (int)(Math.random() * (max - min) + min + 1);
    }


    /**
     * Each byte of the default-charset encoding becomes two uppercase hex digits with no
     * separator, so "Hi" gives "4869", which hexStr2Str reads back.
     */
    public static String str2HexStr(String str) {
        if(str.isEmpty()) {
            return "";
        }
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;

        for (int i = 0; i < bs.length; i++)
        {
            // The byte is sign-extended to an int. Masking with 0x0f0 keeps only the high nibble,
            // so a negative byte such as 0xE4 still gives "E4".
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    /**
     * Expects unseparated uppercase digit pairs, as str2HexStr writes them, so "4869" gives "Hi".
     * An odd trailing digit is ignored.
     */
    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;

        for (int i = 0; i < bytes.length; i++)
        {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        // Decodes with the default charset, matching the getBytes call in str2HexStr.
        return new String(bytes);
    }

}
