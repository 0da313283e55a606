package com.pribevan.sdk;

/**
 * Build-time settings of the SDK.
 */
public final class SdkConfig {
  // BlurUtil's RenderScript blur needs API 17.
  public static final int MIN_API_LEVEL = 17;

  /**
   * Holds constants only.
   */
  private SdkConfig() {
  }
}
