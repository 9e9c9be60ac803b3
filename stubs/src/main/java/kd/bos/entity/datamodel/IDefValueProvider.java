// Stand-in for the host's IDefValueProvider: a model service that marks default values as provided by a form-level calculator.
package kd.bos.entity.datamodel;

public interface IDefValueProvider {
}
