/*
 * Accepts a TLS peer only when the subject of its first certificate has a CN equal to a configured
 * name, ignoring case. The hostname passed to verify is not compared; only the name given to
 * setVerifyHostName is, so that setter must be called first or every check returns false.
 */
package com.tibco.neo.machine.staging;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

public class SSLHostnameVerifier implements HostnameVerifier
{
    private String verifyHostName;

    public SSLHostnameVerifier()
    {
        super();
    }

    public void setVerifyHostName(String verifyHostName)
    {
        this.verifyHostName = verifyHostName;
    }

    @Override
    public boolean verify(String hostname, SSLSession session)
    {
        boolean verify = false;
        Certificate[] certs = null;

        try
        {
            // An unverified peer throws here, and the connection is then rejected.
            certs = session.getPeerCertificates();
        }
        catch (SSLPeerUnverifiedException e)
        {
            e.printStackTrace();

            return verify;
        }
        // The first certificate is treated as the peer's own; non-X.509 certificates are rejected.
        if (certs != null && certs.length > 0 && verifyHostName != null && certs[0] instanceof X509Certificate)
        {
            X509Certificate x509cert = (X509Certificate)certs[0];
            verify = hasCommonName(x509cert.getSubjectX500Principal(), verifyHostName);
        }

        return verify;
    }

    private static boolean hasCommonName(X500Principal principal, String name)
    {
        if (principal == null)
        {
            return false;
        }
        try
        {
            // Each RDN is checked, so for example "CN=Build.Host,O=X" matches "build.host"; a name
            // that fails to parse yields false.
            for (Rdn rdn : new LdapName(principal.getName()).getRdns())
            {
                if ("CN".equalsIgnoreCase(rdn.getType()) && name.equalsIgnoreCase(String.valueOf(rdn.getValue())))
                {
                    return true;
                }
            }
        }
        catch (InvalidNameException e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
