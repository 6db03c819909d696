// Stand-in for WebRTC's MediaStreamTrack.
package org.webrtc;

public class MediaStreamTrack {}
