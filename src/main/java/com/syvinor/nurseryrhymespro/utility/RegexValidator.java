package com.syvinor.nurseryrhymespro.utility;

import android.graphics.Color;

import java.util.regex.Pattern;

public final class RegexValidator {

  public static final String PATTERN_HEXADECIMAL_COLOR = "#([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})";

  public static final RegexValidator INSTANCE = new RegexValidator();

  private RegexValidator() {
  }

  /**
   * Null or empty input is false. matches() needs the whole string to fit, and the pattern is
   * compiled on every call.
   */
  public final boolean isValid(String str, String regex) {
    return str != null && str.length() != 0 && Pattern.compile(regex).matcher(str).matches();
  }

  public final String returnValid(String regex, String str, String opt) {
    return isValid(str, regex) ? str : opt;
  }

  /**
   * Only text matching PATTERN_HEXADECIMAL_COLOR reaches Color.parseColor; anything else yields
   * defaultColor.
   */
  public final int returnValidColor(String val, int defaultColor) {
    return this.isValid(val, PATTERN_HEXADECIMAL_COLOR) && val.length() != 4 ? Color.parseColor(val) : defaultColor;
  }
}
