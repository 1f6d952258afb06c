// Stand-in for Umeng's update description (no registry serves the SDK); no update is ever offered.
package com.umeng.update;

public class UpdateResponse {
}
