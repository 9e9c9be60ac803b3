// Stand-in for the host's UrlService: the configured domain context URL (system property "domain.contextUrl").
package kd.bos.url;

public class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "");
    }
}
