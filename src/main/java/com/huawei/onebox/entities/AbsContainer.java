/*
 * Groups values under keys, holding one container per key both in a HashMap for lookup and in a
 * LinkedList that keeps the containers in order. put is the only way new keys enter. It asks the
 * overridable hooks whether to skip the key, how to build its container and where in the list to
 * insert it, then passes the value to addValueToContainer. Later values for a known key go
 * straight to that hook. With every hook left at its default, makeContainer returns null, so put
 * stores nothing and returns false until a subclass builds containers.
 */
package com.huawei.onebox.entities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public  class AbsContainer<Key ,Container,Value> {

    /**
     * Returned by computContainerIndex to append the container at the end of the list instead of
     * inserting it at a position.
     */
    public static final int DEFAULT_ADD_INDEX = -1;
    
    private final HashMap<Key, Container> innerMap = new HashMap<Key, Container>();
    
    /**
     * Ordered view of the same containers held in innerMap; put, remove and clear keep the two in
     * step.
     */
    private final List<Container> innerList = new LinkedList<Container>();
    
    public final boolean put(Key key,Value value){
        boolean result = false;
        // Null keys or values are refused: put returns false without calling any hook.
        if(key != null && value != null){
            if(!elementFilter(key)){
                // 判断是否有存在
                Container container = get(key);
                if(container == null){
                    // 容器 为空，则创建新的container
                    container = makeContainer(key);
                    if(container != null){
                        // 计算索引，添加
                        int index = computContainerIndex(key);
                        // An index equal to the list size appends. For example, with 3 containers,
                        // index 3 adds a fourth at the end, while 4 or -2 go to
                        // addToContainerFailure.
                        if(index >= 0 && index <= innerList.size() ){
                            // Map and list are updated before addValueToContainer runs, so the
                            // hook can already find the container through get.
                            innerMap.put(key, container);
                            innerList.add(index, container);
                            addValueToContainer(key,container,value);
                            result = true;
                        }else if(index == DEFAULT_ADD_INDEX ){
                            innerMap.put(key, container);
                            innerList.add(container);
                            addValueToContainer(key,container,value);
                            result = true;
                        }else{
                            addToContainerFailure(key);
                        }
                    }else{
                        addToContainerFailure(key);
                    }
                }else{
                    // 将value添加到容器中
                    addValueToContainer(key,container,value);
                    result = true;
                }
            }
        }
        return result;
    }
    
    public final Container get(Key key){
        return innerMap.get(key);
    }
    
    public final boolean remove(Key key){
        // 获取待删除的key
        Container container = get(key);
        boolean result = false;
        if(container !=null){
            innerMap.remove( key);
            // LinkedList.remove(Object) scans for the first element equal to the container, so the
            // cost grows with the list length.
            innerList.remove(container);
            result = true;
        }
        return result;
    }
    
    /**
     * Only keys that already have a container can be replaced; a missing key or a null value
     * returns false without calling the hook.
     */
    public final boolean replace(Key key,Value value){
        boolean result = false;
        if(value != null){
            Container container = get(key);
            if(container != null){
                replaceValueInContainer(key, container, value);
                result = true;
            }
        }
        return result;
    }
    
    public final void clear(){
        innerMap.clear();
        innerList.clear();
    }
    
    /**
     * Checks only the map, since put, remove and clear change map and list together.
     */
    public final boolean isEmpty(){
        return innerMap.isEmpty();
    }
    
    /**
     * Returns the live internal map, so changes made through it are not mirrored in innerList.
     */
    public final HashMap<Key,Container> getMapedData(){
        return innerMap;
    }
    
    /**
     * Returns the live internal list; changes made through it are not mirrored in innerMap.
     */
    public final List<Container> getListedData(){
        return innerList;
    }
    
    // protected 方法
    /**
     * 创建容器，默认返回null，子类可以重写此方法来创建容器
     * @param key
     * @return
     */
    protected Container makeContainer(Key key){
        return null;
    }
    
    /**
     * 计算容器的索引，默认返回 DEFAULT_ADD_INDEX
     * @param key
     * @return 为 DEFAULT_ADD_INDEX 时添加至末尾；其他小于0或者大于列表长度的值会导致添加失败
     */
    protected int computContainerIndex(Key key){
        return DEFAULT_ADD_INDEX;
    }
    
    /**
     * Returning true makes put ignore the key and return false without calling
     * addToContainerFailure.
     */
    protected boolean elementFilter(Key key){
        return false;
    }
    
    protected void addToContainerFailure(Key key){
        /**
         * empty body
         */
    }
    protected void addValueToContainer(Key key, Container container,
            Value value) {
        /**
         * empty body
         */
    }
    
    protected void replaceValueInContainer(Key key, Container container,
            Value value) {
        /**
         * empty body
         */
    }
}
