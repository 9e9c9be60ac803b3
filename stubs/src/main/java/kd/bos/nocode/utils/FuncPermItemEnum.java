// Stand-in for the host's FuncPermItemEnum: the function permission items of a no-code form.
package kd.bos.nocode.utils;

public enum FuncPermItemEnum {
    view,
    input,
    edit
}
