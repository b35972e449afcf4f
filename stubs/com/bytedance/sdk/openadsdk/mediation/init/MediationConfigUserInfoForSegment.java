/* Stand-in for the CSJ ad SDK's mediation user segment (an ad service, not rebuilt). */
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfigUserInfoForSegment {
}
