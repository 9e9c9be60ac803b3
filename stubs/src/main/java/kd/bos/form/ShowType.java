// Stand-in for the host's ShowType: how a form is shown when opened.
package kd.bos.form;

public enum ShowType {
    Modal
}
