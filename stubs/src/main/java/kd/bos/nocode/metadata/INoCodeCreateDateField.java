// Stand-in for the host's INoCodeCreateDateField: marker of the no-code designer field kind it names.
package kd.bos.nocode.metadata;

public interface INoCodeCreateDateField {
}
