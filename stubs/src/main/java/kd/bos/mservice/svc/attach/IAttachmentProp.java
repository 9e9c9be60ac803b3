// Stand-in for the host's IAttachmentProp: marker of attachment properties.
package kd.bos.mservice.svc.attach;

public interface IAttachmentProp {
}
