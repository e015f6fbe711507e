/*
 * Process-wide holder for the most recent university list, reached through the single INSTANCE.
 * Reads and writes are synchronized, and the setter is package-private, so only this package can
 * replace the list.
 */
package com.valtetro.android.rest.api;

import com.valtetro.android.data.University;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum VenueApiCache {
  INSTANCE;

  /**
   * Stays null until the first set, so callers of getUniversities must handle null.
   */
  private List<University> cachedUniversities = null;

  public synchronized List<University> getUniversities() {
    return cachedUniversities;
  }

  synchronized void setCachedUniversities(final List<University> universities) {
    // null universities and null names sort first
    Collections.sort(universities, new Comparator<University>() {
      @Override
      public int compare(University o1, University o2) {
        // String.compareTo is case-sensitive, so for the names zeta, Alpha, a null name and a null
        // entry the order is: null entry, null name, Alpha, zeta.
        return o1 != null ? (o2 != null
                ? (o1.getName() != null ? (o2.getName() != null ? o1.getName().compareTo(o2.getName()) : 1) : o2.getName() == null ? 0 : -1)
                : 1)
                : o2 != null ? -1 : 0;
      }
    });
    // This is a read-only view over the caller's list, which was just sorted in place, so that
    // list must not be changed afterwards.
    this.cachedUniversities = Collections.unmodifiableList(universities);
  }
}
