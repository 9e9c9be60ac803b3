// Stand-in for the host's INoCodeAttachmentProp: marker of the no-code runtime property kind it names.
package kd.bos.nocode.property;

public interface INoCodeAttachmentProp {
}
