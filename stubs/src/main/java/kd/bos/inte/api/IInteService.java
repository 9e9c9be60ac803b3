// Stand-in for the host's IInteService: the internationalisation service (enabled languages).
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {

    List<EnabledLang> getEnabledLang();
}
