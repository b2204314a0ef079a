// Stand-in for the Paytm SDK's PaytmClientCertificate (the SDK can't be had here): only the type of
// PaytmPGService.initialize's second parameter, which the app passes as null.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
