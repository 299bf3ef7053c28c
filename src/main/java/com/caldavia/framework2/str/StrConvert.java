/*
 * Converts digit strings between arbitrary bases, where each base is a character map: its length
 * is the radix and a character's index is that digit's value. convert first accumulates the input
 * into an array of decimal digits. It then long-divides that array by the target radix again and
 * again, turning the remainders into target characters. The convertInt/convertLong pairs wrap it
 * for signed Java numbers, with MAP_NUM as the decimal side.
 */
package com.caldavia.framework2.str;

public class StrConvert {
    
    public static final String MAP_BIN = "01";
    public static final String MAP_OCT = "01234567";
    public static final String MAP_DEC = "0123456789";
    public static final String MAP_HEX = "0123456789abcdef";
    public static final String MAP_NUM = "0123456789";
    public static final String MAP_LETTER = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Base-62 map: lowercase letters, then digits, then uppercase letters.
     */
    public static final String MAP_ALL = MAP_LETTER + MAP_NUM + MAP_LETTER.toUpperCase();
    
    /**
     * Non-negative value of any size held as decimal digits, nums[0] least significant; bits
     * counts digits up to the highest non-zero one, so zero has bits 0.
     */
    private static class ConvertInt {
                
        public ConvertInt(int length) {
            nums = new int[length];
            bits = 0;
            for (int i=0;i<length;i++) {
                nums[i] = 0;
            }
        }
        
        public int[] nums;
        public int bits;
        
    }
    
    public static String convert(String str, String src, String dest) {
        if (str != null && src != null && dest != null && !str.isEmpty() && !src.isEmpty() && !dest.isEmpty()) {
            int modSrc = src.length();
            // Decimal digits needed for str.length() source digits; for "ff" in base 16 that is
            // ceil(2 × 1.204) = 3, enough for 255.
            int length = (int) Math.ceil(str.length() * Math.log(modSrc) / Math.log(10)); //长度
            
            ConvertInt sum = new ConvertInt(length); //累加值
            
            for (int i=0;i<str .length();i++) {
                char ch = str.charAt(i);
                
                int num = Math.max(src.indexOf(ch), 0); //在源码表中的索引(即数值), 找不到时取0
                
                // One pass multiplies the whole number by the source radix and adds num, carrying
                // into each higher digit as it goes; the top digit is reduced mod 10 afterwards
                // since no slot lies above it.
                for (int j=0;j<length;j++) {
                    sum.nums[j] *= modSrc; //原累加值每位乘以源进制
                    if (j== 0) {
                        sum.nums[j] += num; //当前位
                    } else {
                        sum.nums[j] += sum.nums[j-1] / 10; //后一位进位
                        sum.nums[j-1] = sum.nums[j-1] % 10; //前一位模10保持10进制
                    }
                    if (sum.nums[j] != 0) { //记录有值的最大位数
                        sum.bits = j + 1;
                    }
                }
                sum.nums[length -1 ] = sum.nums[length -1] % 10;
            }
            
            int modDest = dest.length();
            int lenDest = getLen(modDest);
            
            String result = "";
            // For "255" from MAP_DEC to MAP_HEX the sum is 255 with bits 3; dividing by 16 leaves
            // 15 with remainder 15 ('f'), 15 is below 16 so the loop stops, and getVal supplies
            // the leading 'f', giving "ff". A zero input yields the map's first character.
            while (compareVal(sum, modDest, lenDest)) { //累加值不小于目标进制时继续除
                int partMod = divideSum(sum, modDest);
                result = dest.charAt(partMod) + result;
            }
            
            int partMod = getVal(sum);
            result = dest.charAt(partMod) + result;
            
            return result;
        }
        return null;
    }
    
    public static String convertInt(int val, String map) {
        // Negative values are converted as their magnitude with a '-' prefix; Integer.MIN_VALUE
        // works because its digits are handled as text.
        return val < 0 ? "-" + convert(Integer.toString(val).substring(1), MAP_NUM, map) : convert(Integer.toString(val), MAP_NUM, map);
    }
    
    public static int convertIntBack(String str, String map) {
        // parseInt throws NumberFormatException when the result leaves the int range, or when str
        // is null or empty, since convert then returns null.
        return str != null && str.startsWith("-") ? Integer.parseInt("-" + convert(str.substring(1), map, MAP_NUM)) : Integer.parseInt(convert(str, map, MAP_NUM));
    }
    
    public static String convertLong(long val, String map) {
        return val < 0 ? "-" + convert(Long.toString(val).substring(1), MAP_NUM, map) : convert(Long.toString(val), MAP_NUM, map);
    }
    
    public static long convertLongBack(String str, String map) {
        return str != null && str.startsWith("-") ? Long.parseLong("-" + convert(str.substring(1), map, MAP_NUM)) : Long.parseLong(convert(str, map, MAP_NUM));
    }
    
    private static int divideSum(ConvertInt sum, int val) { //长除法，商写回累加值，返回余数
        int part = 0;
        for (int i=sum.bits-1;i>=0;i--) {
            part = part*10 + sum.nums[i];
            sum.nums[i] = part/val;
            part %= val;
            if (sum.nums[i] == 0 && sum.bits == i+1) { //最高位为0时位数减一
                sum.bits = i;
            }
        }
        return part;
    }
    
    /**
     * True when the value is at least mod; having more decimal digits than mod (len) already
     * proves that, so the value is rebuilt only when it is short.
     */
    private static boolean compareVal(ConvertInt val, int mod, int len) {
        if (val.bits > len) {
            return true;
        }
        int sum = 0;
        for (int i=val.bits-1;i>=0 && i<val.nums.length;i--) {
            sum = sum*10 + val.nums[i];
        }
        return sum >= mod;
    }
    
    private static int getVal(ConvertInt val) {
        int sum = 0;
            for (int i=val.bits-1;i>=0;i--) {
                sum = sum*10 + val.nums[i];
            }
        return sum;
    }
    
    /**
     * Decimal digit count of val, e.g. 16 gives 2 and 0 gives 0.
     */
    private static int getLen(int val) {
        int len = 0;
        int num = val;
        while(num > 0) {
            num /= 10;
            len++;
        }
        return len;
    }
    
}
