// Stand-in for the host's FilterBuilder: the builder a reference property returns for its core filter.
package kd.bos.entity.filter;

public class FilterBuilder {
}
