/*
 * Spring AOP advice that traces a call chain per thread: before and after each advised method it
 * appends a timestamped record to a thread-local list, and the first record of an empty list marks
 * the entry method. When a method equal to the entry method returns or throws, the list is removed
 * from the thread and analysed. Whole and nested call durations feed the shared per-method stats
 * in ConstantUtils.METHOD_MONITOR_CLASSS, controller entries update ApiCount totals, and the raw
 * list is queued to any monitor that ApplicationEndPoint holds for that method. Each hook first
 * asks DynamicPointcut.checkRequestPackages and returns early for classes it rejects.
 */
package net.calvevia.bee.rest.admin.client.aop;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.calvevia.bee.rest.admin.client.dto.api.ApiCount;
import net.calvevia.bee.rest.admin.client.dto.application.MethodMonitorTimeDto;
import net.calvevia.bee.rest.admin.client.dto.application.MethodTimeDto;
import net.calvevia.bee.rest.admin.client.dto.application.MonitorMethodTimeDto;
import net.calvevia.bee.rest.admin.client.endpoint.ApplicationEndPoint;
import net.calvevia.bee.rest.admin.client.utils.ConstantUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RestController;

@Component
public class DynamicAdvice implements AfterReturningAdvice, MethodBeforeAdvice, ThrowsAdvice
{

    /**
     * Holds the current thread's records in call order; an empty or absent list means the next
     * beforeValue starts a new chain.
     */
    private static final ThreadLocal<List<MethodTimeDto>> METHOD_THREAD_LOCAL = new ThreadLocal<List<MethodTimeDto>>();

    private static final Logger logger = LoggerFactory.getLogger(DynamicAdvice.class);

    // 定义调用类型
    public enum CallType {
        before, after, exception
    }

    /**
     * ApiCount per controller entry method, created on its first completed chain.
     */
    private Map<Method, ApiCount> apiCountMap = new ConcurrentHashMap<>();

    // 调用层级
    public enum LevelType
    {
        entry, process, dao
    }

    /**
     * Prefix for the interned lock strings in addMethodMonitorTimeDto, so a method's lock is not
     * the same object as an interned string equal to the bare method name.
     */
    private static final String LOCK_PREFIX = "LOCK--METHOD--";

    private static final Integer TWO = 2;

    @Autowired
    private DynamicPointcut dynamicPointcut;

    @Lazy
    @Autowired
    private ApplicationEndPoint applicationEndPoint;

    @Override
    public void before(Method method, Object[] args, Object target) throws Throwable{
        if (!dynamicPointcut.checkRequestPackages(method.getDeclaringClass())) {
            return;
        }
        logger.debug("before:"+method.getDeclaringClass().getCanonicalName()+"."+method.getName());
        beforeValue(method.getDeclaringClass(),method,false);
    }

    @Override
    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable{
        if (!dynamicPointcut.checkRequestPackages(method.getDeclaringClass())) {
            return;
        }
        returnValue(method.getDeclaringClass(),method,CallType.after);
    }

    /**
     * 后置，异常调用该方法
     */
    public void afterThrowing(Method method, Object[] args, Object target, Exception ex){
        if (!dynamicPointcut.checkRequestPackages(method.getDeclaringClass())) {
            return;
        }
        logger.debug("exception:"+method.getDeclaringClass().getCanonicalName()+"."+method.getName());
        returnValue(method.getDeclaringClass(),method,CallType.exception);
    }

    /**
     * Only before records get a level: entry for the first record in a chain, otherwise dao when
     * isDao is true and process when it is false; before always passes false.
     */
    public void beforeValue(Class<?> declaringClass, Method method,Boolean isDao) {
        MethodTimeDto methodTimeDto = new MethodTimeDto();
        List<MethodTimeDto> methodTimeDtos = METHOD_THREAD_LOCAL.get();
        if (CollectionUtils.isEmpty(methodTimeDtos)) {
            methodTimeDtos = new ArrayList<>();
            METHOD_THREAD_LOCAL.set(methodTimeDtos);
            // For a rejected class, the fresh empty list stays on the thread, so the next advised
            // call still starts a chain.
            if (!dynamicPointcut.checkRequestPackages(method.getDeclaringClass())) {
                return;
            }
            // Records the entry method's qualified name in the shared MONITOR_CLASSS collection.
            ConstantUtils.MONITOR_CLASSS.add(method.getDeclaringClass().getCanonicalName()+"."+method.getName());
            methodTimeDto.setLevel(LevelType.entry);
        }else if (!isDao){
            methodTimeDto.setLevel(LevelType.process);
        }else {
            methodTimeDto.setLevel(LevelType.dao);
        }
        methodTimeDto.setMethod(method);
        methodTimeDto.setClassZ(declaringClass);
        methodTimeDto.setCallType(CallType.before);
        methodTimeDto.setTimestamp(System.currentTimeMillis());
        methodTimeDtos.add(methodTimeDto);
    }

    /**
     * Appends an after or exception record without a level; when the returning method equals the
     * chain's first method, the chain is closed.
     */
    public void returnValue(Class<?> declaringClass, Method method,CallType callType) {
        if (!dynamicPointcut.checkRequestPackages(declaringClass)) {
            return;
        }
        List<MethodTimeDto> methodTimeDtos = METHOD_THREAD_LOCAL.get();
        if (!CollectionUtils.isEmpty(methodTimeDtos)) {
            MethodTimeDto methodTimeDto = new MethodTimeDto();
            methodTimeDto.setMethod(method);
            methodTimeDto.setCallType(callType);
            methodTimeDto.setClassZ(declaringClass);
            methodTimeDto.setTimestamp(System.currentTimeMillis());
            methodTimeDtos.add(methodTimeDto);
            // 入口方法返回时统计整条调用链
            if (methodTimeDtos.get(0).getMethod().equals(method)){
                METHOD_THREAD_LOCAL.remove();
                calculatedPerformance(methodTimeDtos);
                calculatedApiCount(method, methodTimeDtos);
                MonitorMethodTimeDto monitorMethodTimeDto = applicationEndPoint.getMonitorMethodTimeDto(method.getDeclaringClass().getCanonicalName() + "." + method.getName());
                if (monitorMethodTimeDto != null){
                    // The queue receives a one-element array that wraps the whole chain.
                    monitorMethodTimeDto.getQueue().put((List<MethodTimeDto>[]) new List[]{methodTimeDtos});
                }
            }
        }
    }

    /**
     * 计算Api调用次数
     * @param methodTimeDtos 方法层级数据
     */
    private void calculatedApiCount(Method method, List<MethodTimeDto> methodTimeDtos) {
        Class<?> classZ = method.getDeclaringClass();
        // Counted only when the entry class itself carries @Controller or @RestController, as
        // found by getAnnotation.
        if (classZ.getAnnotation(Controller.class) != null || classZ.getAnnotation(RestController.class) != null){
            ApiCount apiCount = apiCountMap.computeIfAbsent(method, key -> new ApiCount());
            AtomicLong serviceCount = new AtomicLong(0);
            AtomicLong dbCount = new AtomicLong(0);
            AtomicLong dbRow = new AtomicLong(0);
            // Only before records carry a level, so each process or dao call is counted once and
            // the entry record counts as neither. Rows are summed from every record that has one.
            for (MethodTimeDto methodTimeDto : methodTimeDtos) {
                if (LevelType.process.equals(methodTimeDto.getLevel())){
                    serviceCount.incrementAndGet();
                }else if(LevelType.dao.equals(methodTimeDto.getLevel())){
                    dbCount.incrementAndGet();
                }
                if (methodTimeDto.getRow() != null){
                    dbRow.addAndGet(methodTimeDto.getRow().intValue());
                    apiCount.getDbRow().addAndGet(methodTimeDto.getRow().intValue());
                }
            }
            apiCount.getRestCount().incrementAndGet();
            apiCount.getServiceCount().addAndGet(serviceCount.get());
            apiCount.getDbCount().addAndGet(dbCount.get());
            if (apiCount.getMaxServiceCount() < serviceCount.get()){
                apiCount.setMaxServiceCount(serviceCount.get());
            }
            if (apiCount.getMaxDbCount() < dbCount.get()){
                apiCount.setMaxDbCount(dbCount.get());
            }
            if (apiCount.getMaxDbRow() < dbRow.get()){
                apiCount.setMaxDbRow(dbRow.get());
            }
            // Averages are integer totals divided by the number of REST calls: 10 service calls
            // over 3 requests gives 3.
            apiCount.setAvgServiceCount(apiCount.getServiceCount().get()/apiCount.getRestCount().get());
            apiCount.setAvgDbCount(apiCount.getDbCount().get()/apiCount.getRestCount().get());
            apiCount.setAvgDbRow(apiCount.getDbRow().get()/apiCount.getRestCount().get());
        }

    }

    /**
     * 计算方法性能
     */
    private void calculatedPerformance(List<MethodTimeDto> methodTimeDtos) {
        // The chain's duration is the last timestamp minus the first, its level is the entry's,
        // and its call type is the final record's, so an exception leaving the entry method counts
        // as an error.
        String className = methodTimeDtos.get(0).getClassZ().getCanonicalName();
        String methodName = methodTimeDtos.get(0).getMethod().getName();
        Long time = methodTimeDtos.get(methodTimeDtos.size()-1).getTimestamp() - methodTimeDtos.get(0).getTimestamp();
        DynamicAdvice.LevelType levelType = methodTimeDtos.get(0).getLevel();
        addMethodMonitorTimeDto(className, methodName, levelType, time, methodTimeDtos.get(methodTimeDtos.size()-1).getCallType());
        // More than two records means nested calls, and the first and last records are dropped
        // before matching inner pairs. Example: [A before, B before, B after, A after] passes [B
        // before, B after].
        if (methodTimeDtos.size() > TWO){
            // 递归调用
            buildChildMethodTime(methodTimeDtos.subList(1,methodTimeDtos.size()-1));
        }
    }

    private void addMethodMonitorTimeDto(String className, String methodName, LevelType levelType, Long time,CallType callType) {
        String method = className + "." + methodName;
        // Locking on the interned string gives one lock per qualified method name, so updates to
        // the same stats are serialized while different methods do not block each other.
        synchronized ((LOCK_PREFIX + method).intern()){
            MethodMonitorTimeDto methodMonitorTimeDto = ConstantUtils.METHOD_MONITOR_CLASSS.get(method);
            if (methodMonitorTimeDto == null){
                methodMonitorTimeDto = new MethodMonitorTimeDto();
                ConstantUtils.METHOD_MONITOR_CLASSS.put(method,methodMonitorTimeDto);
                methodMonitorTimeDto.setClassName(className);
                methodMonitorTimeDto.setLevelType(levelType);
                methodMonitorTimeDto.setMethodName(methodName);
            }
            // Running average: the old count is read before incrementAndGet, since Java evaluates
            // left to right. So an average of 100 over 3 calls plus a new 200 gives (200 + 300) /
            // 4 = 125, truncated by integer division.
            methodMonitorTimeDto.setTime((time + methodMonitorTimeDto.getCount().get()*methodMonitorTimeDto.getTime())/methodMonitorTimeDto.getCount().incrementAndGet());
            if (time > methodMonitorTimeDto.getMaxTime()){
                methodMonitorTimeDto.setMaxTime(time);
            }
            if (CallType.exception.equals(callType)){
                methodMonitorTimeDto.getErrorCount().getAndIncrement();
            }
        }
    }

    /**
     * Pairs each opening record with the next record for an equal method, records the time between
     * them, and recurses into the records in between when there are at least two. Example: [B
     * before, C before, C after, B after, D before, D after] records B, recursing into C's pair,
     * and then D.
     */
    private void buildChildMethodTime(List<MethodTimeDto> subList) {
        Method firstMethod = null;
        int firstIndex = 0;
        for (int i = 0; i < subList.size(); i++) {
            MethodTimeDto methodTimeDto = subList.get(i);
            if (firstMethod == null){
                firstIndex = i;
                firstMethod = methodTimeDto.getMethod();
            }else if (firstMethod.equals(methodTimeDto.getMethod())){
                addMethodMonitorTimeDto(
                        subList.get(firstIndex).getClassZ().getCanonicalName(),
                        subList.get(firstIndex).getMethod().getName(),
                        subList.get(firstIndex).getLevel(),
                        subList.get(i).getTimestamp()-subList.get(firstIndex).getTimestamp(),
                        subList.get(i).getCallType());
                // 构建内部方法
                List<MethodTimeDto> subListIn = subList.subList(firstIndex + 1, i);
                // Clearing firstMethod makes the next record open a new pair; an opening record
                // with no later match is never recorded.
                firstMethod = null;
                if (subListIn.size()>=2){
                    buildChildMethodTime(subListIn);
                }
            }
        }
    }

    /**
     * Returns null for a method that has not yet completed a controller chain.
     */
    public ApiCount getApiCount(Method method) {
        return apiCountMap.get(method);
    }
}
