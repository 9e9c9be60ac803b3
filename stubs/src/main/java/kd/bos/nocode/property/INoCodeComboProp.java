// Stand-in for the host's INoCodeComboProp: marker of the no-code runtime property kind it names.
package kd.bos.nocode.property;

public interface INoCodeComboProp {
}
