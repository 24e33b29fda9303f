/*
 * Fills {…} placeholders left to right from varargs, where a placeholder is a brace pair with no
 * braces inside it.
 */
package com.el.coordinator.file.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串占位符解析工具
 */
public class ParserUtil {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{[^{}]*}");

    private ParserUtil() {
    }

    /**
     * 按顺序用参数替换文本中的 {…} 占位符，多出的占位符保持原样
     *
     * @param text 文本
     * @param args 参数
     * @return 替换后的文本
     */
    public static String parse1(String text, Object... args) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < args.length && matcher.find()) {
            // quoteReplacement keeps any $ or \ in an argument literal, and null becomes "null";
            // parse1("{a}-{b}-{c}", 1, 2) gives "1-2-{c}", because the loop stops once args run
            // out.
            matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(args[i++])));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
