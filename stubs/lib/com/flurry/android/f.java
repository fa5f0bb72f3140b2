// Stand-in for the Flurry library's obfuscated event logger (not its source): forwards to FlurryAgent.
package com.flurry.android;

import java.util.Map;

public final class f {
   private f() {
   }

   public static void a(String event) {
      FlurryAgent.logEvent(event);
   }

   public static void a(String event, Map<String, String> parameters) {
      FlurryAgent.logEvent(event, parameters);
   }
}
