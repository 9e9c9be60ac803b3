// Stand-in for the host's INoCodeModifierField: marker of the no-code designer field kind it names.
package kd.bos.nocode.metadata;

public interface INoCodeModifierField {
}
