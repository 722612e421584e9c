package com.google.ads.interactivemedia.v3.b.a;

public final class AdPodInfo {
  public int adPosition = 1;
  public boolean isBumper = false;
  public int totalAds = 1;

  @Override
  public final int hashCode() {
    // Combines the same three fields that equals compares, using Boolean.hashCode's 1231/1237 for
    // the flag, so equal pods always hash equally.
    return ((((this.adPosition + 31) * 31) + (this.isBumper ? 1231 : 1237)) * 31) + this.totalAds;
  }

  @Override
  public final boolean equals(Object obj) {
    boolean equal = true;
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match keeps equals symmetric.
    if (getClass() != obj.getClass()) {
      return false;
    }
    AdPodInfo other = (AdPodInfo) obj;
    if (this.adPosition != other.adPosition) {
      return false;
    }
    if (this.isBumper != other.isBumper) {
      return false;
    }
    if (this.totalAds != other.totalAds) {
      equal = false;
    }
    return equal;
  }

  @Override
  public final String toString() {
    return "AdPodInfo [totalAds=" + this.totalAds + ", adPosition=" + this.adPosition + ", isBumper=" + this.isBumper + "]";
  }
}
