// Stand-in for the host's DefaultValueCalculator: the platform calculator of field default values.
package kd.bos.entity.datamodel;

public class DefaultValueCalculator {
}
