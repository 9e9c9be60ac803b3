// Stand-in for the host's INoCodeUserProp: marker of the no-code runtime property kind it names.
package kd.bos.nocode.property;

public interface INoCodeUserProp {
}
