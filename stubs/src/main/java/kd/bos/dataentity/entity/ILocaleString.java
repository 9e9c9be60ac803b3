// Stand-in for the host's ILocaleString: a multilingual text keyed by language.
package kd.bos.dataentity.entity;

public interface ILocaleString extends ILocaleValue {
    String getDefaultItem();
}
