// Stand-in for the host's MetaCategory: the kinds of designer metadata kept by the metadata DAO.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
