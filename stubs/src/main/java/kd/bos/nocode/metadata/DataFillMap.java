// Stand-in for the host's DataFillMap: one data-fill mapping of a reference field (copy a source field of the referenced bill into a target field).
package kd.bos.nocode.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;

@DataEntityTypeAttribute(name = "DataFillMap")
public class DataFillMap implements Serializable {

    private static final long serialVersionUID = 1L;
}
