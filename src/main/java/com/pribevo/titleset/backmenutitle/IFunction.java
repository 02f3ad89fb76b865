/*
 * BackMenuTitle calls initFunction when building each item and onClick on each tap.
 */
package com.pribevo.titleset.backmenutitle;

/**
 * 功能的配置 设置数据 ,以及功能点击功能事件
 */
public interface IFunction {
    abstract void initFunction(FunctionItem functionItem);

    abstract void onClick(FunctionItem functionItem);

}
