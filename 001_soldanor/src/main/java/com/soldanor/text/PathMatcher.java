/*
 * Wraps an ordered list of MIME type filters and answers matching questions about its single or
 * last entry. The drop and keep methods build new matchers over fresh lists and leave this one
 * unchanged. They return null when the list is empty or the last filter does not match.
 */
package com.soldanor.text;

import com.soldanor.util.MimeType;

import java.util.ArrayList;

public class PathMatcher {
  
  /**
   * Stored as passed rather than copied, so later changes the caller makes to the list show up
   * here.
   */
  private final ArrayList<MimeType> filters;
  
  public PathMatcher(ArrayList<MimeType> filters) {
    this.filters = filters;
  }
  
  public boolean isEmpty() {
    return filters.isEmpty();
  }
  
  /**
   * Only a list of exactly one filter can match; zero filters, or two or more, give false.
   */
  public boolean matchesSingle(String name) {
    if (filters.size() != 1) {
      return false;
    }
    return filters.get(0).matches(name);
  }
  
  public MimeType getSingle() {
    if (filters.size() != 1) {
      return null;
    }
    return filters.get(0);
  }

  public boolean matchesLast(String name) {
    if (filters.size() < 1) {
      return false;
    }
    if (filters.get(filters.size() - 1).matches(name)) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * With filters [a, b] and a name that b matches, this returns a matcher over [a].
   */
  public PathMatcher dropLastIfMatches(String name) {
    if (filters.size() < 1) {
      return null;
    }
    if (filters.get(filters.size() - 1).matches(name)) {
      ArrayList<MimeType> newFilters = new ArrayList<>();
      newFilters.addAll(filters);
      newFilters.remove(filters.size() - 1);
      return new PathMatcher(newFilters);
    } else {
      return null;
    }
  }
  
  public PathMatcher keepLastIfMatches(String name) {
    if (filters.size() < 1) {
      return null;
    }
    MimeType last = filters.get(filters.size() - 1);
    if (last.matches(name)) {
      ArrayList<MimeType> newFilters = new ArrayList<>();
      newFilters.add(last);
      return new PathMatcher(newFilters);
    } else {
      return null;
    }
  }

}
