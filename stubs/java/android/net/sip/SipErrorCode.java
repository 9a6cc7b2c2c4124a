package android.net.sip;

/** Stand-in for Android's SIP error codes, which android-all 15 lacks; SampleAdListener names the type. */
public class SipErrorCode {
}
