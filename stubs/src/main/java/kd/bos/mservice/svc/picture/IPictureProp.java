// Stand-in for the host's IPictureProp: a picture property with a default image.
package kd.bos.mservice.svc.picture;

public interface IPictureProp {

    String getDefaultImgKey();
}
