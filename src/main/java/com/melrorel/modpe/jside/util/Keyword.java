/*
 * Builds regular expressions for highlighting script code. Keyword and symbol alternations are
 * generated from the two arrays in the static block. They are combined with the literal-value and
 * comment patterns into `pattern_all`. A compiled `Pattern` is kept for each part.
 */
package com.melrorel.modpe.jside.util;

import java.util.regex.Pattern;

public class Keyword {

	public static final String[] keyword = { "break", "case", "catch",
			"continue", "const", "default", "delete", "do", "else", "finally",
			"for", "function", "if", "in", "instanceof", "new", "return",
			"switch", "this", "throw", "try", "typeof", "var", "void", "while",
			"with" };

	public static final String[] symbol = { "{", "}", "(", ")", ";", ",", ".",
			"=", "\"", "'", "\\", "|", "&", "!", "[", "]", "<", ">", "+", "-",
			"/", "*", "?", ":", "^", "%" };

	public static final String value_pattern = "(((?=\\b)0[1-7][0-7]*)|((?=\\b)0[xX][1-9a-fA-F][0-9a-fA-F]*)|((?=\\b)0[xX]?0*)|((?=\\b)[1-9][0-9]*(\\.[0-9]+)?([eE][\\-\\+]?[1-9][0-9]*)?)|((?=\\b)(null|undefined|NaN|Infinity|true|false)(?=\\b))|(\\\"(\\\\\\\\|\\\\\\\"|[^\\\"])*\\\")|(\\'(\\\\\\\\|\\\\\\'|[^\\'])*\\'))";

	public static final String todo_pattern = "((//.*)|(/\\*[\\s\\S]*?\\*/))";

	public static final String keyword_pattern;

	public static final String symbol_pattern;

	public static final String pattern;

	public static final Pattern pattern_keyword;

	public static final Pattern pattern_symbol;

	public static final Pattern pattern_value;

	public static final Pattern pattern_todo;

	public static final Pattern pattern_all;

	static {
		StringBuilder sb = new StringBuilder().append("(");
		// Each keyword is wrapped in word-boundary lookaheads so "if" matches inside "a if b" but
		// not the middle of "elif"; the trailing "|" is deleted after the loop.
		for (String s : keyword) {
			sb.append("(?=\\b)").append(s).append("(?=\\b)").append("|");
		}
		sb.deleteCharAt(sb.length() - 1);
		keyword_pattern = sb.append(")").toString();
		sb = new StringBuilder().append("(");
		for (String s : symbol) {
			// `\Q...\E` quotes each symbol, so characters such as "(", "." and "*" match
			// literally.
			sb.append("\\Q").append(s).append("\\E").append("|");
		}
		sb.deleteCharAt(sb.length() - 1);
		symbol_pattern = sb.append(")").toString();
		// Alternation tries keywords, then values, then comments, then symbols at each position,
		// so a quoted string or "//" comment wins over its leading quote or slash symbol.
		pattern = String.format("(%s|%s|%s|%s)", keyword_pattern, value_pattern,
				todo_pattern, symbol_pattern);
		pattern_keyword = Pattern.compile(keyword_pattern);
		pattern_symbol = Pattern.compile(symbol_pattern);
		pattern_value = Pattern.compile(value_pattern);
		pattern_todo = Pattern.compile(todo_pattern);
		pattern_all = Pattern.compile(pattern);
	}

}
