/*
 * Turns a call on a reflected method carrying Spring MVC mapping annotations into an outgoing
 * RestTemplate request and returns the decoded result. getRequest fills a RequestDto: buildUri
 * sets path and verb, then buildRequestParam sorts arguments into query variables, a JSON body or
 * upload files, and builds the response type wrapped in the convent type. callRest sends that DTO,
 * streaming @Downloader responses or deserialising normal ones, maps client errors to
 * ProxyException and unwraps the body through loadValue.
 */
package net.calvevia.bee.proxy.rest.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.calvevia.bee.proxy.rest.annotation.Downloader;
import net.calvevia.bee.proxy.rest.convent.DownloadProcessor;
import net.calvevia.bee.proxy.rest.convent.MessageResult;
import net.calvevia.bee.proxy.rest.dto.RequestDto;
import net.calvevia.bee.proxy.rest.exception.ProxyException;
import net.calvevia.bee.proxy.rest.multipart.MultipartFileResource;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

public class RestUtils {

    /**
     * Shared by every call and never reconfigured here; it only builds JavaType instances and
     * reads client-error bodies into maps.
     */
    private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Needs a RequestDto from getRequest. Returns null when no request entity or no response
     * entity exists, which covers the write-to-servlet download path and any verb outside the four
     * cases below.
     */
    public static Object callRest(RestTemplate restTemplate, RequestDto requestDto) {
        HttpEntity<?> requestEntity = null;
        ResponseEntity<?> responseEntity = null;
        // GET and DELETE send headers only and PUT reuses the POST rules; any other verb, such as
        // PATCH from a @RequestMapping, leaves requestEntity null, so the request is still sent
        // but callRest returns null.
        switch (requestDto.getRequestMethod()) {
            case GET:
                requestEntity = new HttpEntity<>(null, requestDto.getHttpHeaders());
                break;
            case PUT:
                requestEntity = buildPutEntity(requestDto);
                break;
            case POST:
                requestEntity = buildPostEntity(requestDto);
                break;
            case DELETE:
                requestEntity = new HttpEntity<>(null, requestDto.getHttpHeaders());
                break;
            default:
                break;

        }
        // Calls without @Downloader use exchange with the type reference from buildRequestParam,
        // decoding JSON as the convent type parameterised by the return type.
        try {
            // The argument loop does not break, so with several servlet responses the last one is
            // used; a null args array counts as empty.
            if (requestDto.getMethod().getAnnotation(Downloader.class)!=null){
                HttpServletResponse response = null;
                for (Object arg : (requestDto.getArgs()!= null) ? requestDto.getArgs() : new Object[0]) {
                    if (arg instanceof HttpServletResponse)
                        response = (HttpServletResponse)arg;
                }
                // Without a servlet response the raw body comes back as an InputStream and passes
                // through loadValue like any other body.
                if (response == null) {
                    //未传入HttpServletResponse,以InputStream接收
                    responseEntity = restTemplate.exchange(requestDto.getUri(), HttpMethod.valueOf(requestDto.getRequestMethod().name()), requestEntity, InputStream.class, requestDto.getUriVariables());
                }else {
                    // The lambda can only capture an effectively final variable, hence this copy.
                    HttpServletResponse finalResponse = response;
                    // execute lets the extractor consume the body stream while the response is
                    // still open, instead of converting it to an object.
                    responseEntity = restTemplate.execute(requestDto.getUri(), HttpMethod.valueOf(requestDto.getRequestMethod().name()), restTemplate.httpEntityCallback(requestEntity), clientHttpResponse -> {
                        // DownloadProcessor.load sees the body and headers first; only when it
                        // returns false are headers and bytes relayed to the servlet response.
                        if (!DownloadProcessor.load(clientHttpResponse.getBody(),clientHttpResponse.getHeaders())){
                            // addHeader keeps every value of a multi-valued header, so two
                            // Set-Cookie values stay two.
                            for (String key : clientHttpResponse.getHeaders().keySet()) {
                                for (String value : clientHttpResponse.getHeaders().get(key)) {
                                    finalResponse.addHeader(key,value);
                                }
                            }
                            // Headers are added before this copy because a servlet response may be
                            // committed once body bytes are written, after which header changes no
                            // longer reach the client.
                            StreamUtils.copy(clientHttpResponse.getBody(), finalResponse.getOutputStream());
                        }
                        // A null result leaves responseEntity null, so callRest returns null here.
                        return null;
                    }, requestDto.getUriVariables());
                }
            }else{
                //常规响应
                responseEntity = restTemplate.exchange(
                        requestDto.getUri(), HttpMethod.valueOf(requestDto.getRequestMethod().name()), requestEntity, requestDto.getTypeReference(), requestDto.getUriVariables());
            }
        } catch (HttpClientErrorException e) {
            // Only HttpClientErrorException is mapped; the HTTP status becomes state.
            ProxyException proxyException = new ProxyException();
            proxyException.setState(e.getStatusCode().value());
            try {
                // Example: a 400 with body {"code":1001,"message":"bad id"} gives state 400, code
                // "1001" via toString and message "bad id".
                Map map = OBJECT_MAPPER.readValue(e.getResponseBodyAsByteArray(), Map.class);
                Object code = map.get("code");
                proxyException.setCode(code != null ? code.toString() : null);
                proxyException.setMessage((String) map.get("message"));
            } catch (IOException ex) {
                // A body that cannot be read as a JSON map, such as plain text or an empty body,
                // lands here and leaves code and message unset.
                ex.printStackTrace();
            }
            // Thrown for parsed and unparsed error bodies alike.
            throw proxyException;
        }
        return (requestEntity!=null && responseEntity!=null)?loadValue(responseEntity.getBody()):null;
    }

    private static Object loadValue(Object body) {
        if (body==null) return null;
        for (Method method : body.getClass().getMethods()) {
            if (method.getAnnotation(net.calvevia.bee.proxy.rest.annotation.Value.class)!=null){
                try {
                    return method.invoke(body);
                } catch (IllegalAccessException | InvocationTargetException ex) {
                    return body;
                }
            }
        }
        return body;
    }
    private static HttpEntity<?> buildPutEntity(RequestDto requestDto){
        return buildPostEntity(requestDto);
    }
    /**
     * Precedence: a non-null body goes as UTF-8 JSON and any files are ignored; otherwise files
     * become a multipart form; otherwise only headers go out. The content type is written into the
     * DTO's own headers object.
     */
    private static HttpEntity<?> buildPostEntity(RequestDto requestDto){
        if (requestDto.getBody()!=null){
            requestDto.getHttpHeaders().setContentType(MediaType.APPLICATION_JSON_UTF8);
            return new HttpEntity<>(requestDto.getBody(), requestDto.getHttpHeaders());
        }else if (requestDto.getFiles()!=null){
            requestDto.getHttpHeaders().setContentType(MediaType.MULTIPART_FORM_DATA);
            MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
            // An array adds one part per file under the same name, e.g. two files on parameter
            // "file" give two "file" parts; anything else is cast to a single MultipartFile.
            if (requestDto.getFiles().getClass().isArray()){
                for (MultipartFile multipartFile : (MultipartFile[])requestDto.getFiles()) {
                    param.add(requestDto.getFileName(),new MultipartFileResource(multipartFile));
                }
            }else
                param.add(requestDto.getFileName(),new MultipartFileResource((MultipartFile) requestDto.getFiles()));
            return new HttpEntity<>(param, requestDto.getHttpHeaders());
        }else {
            return new HttpEntity<>(requestDto.getBody(), requestDto.getHttpHeaders());
        }
    }

    /**
     * buildUri must run first, because buildRequestParam appends the query string to the URI it
     * stored.
     */
    public static RequestDto getRequest(Method method, Object[] args, Class<MessageResult> messageResultClass) {
        RequestDto requestDto = new RequestDto();
        requestDto.setMethod(method);
        requestDto.setConventType(messageResultClass);
        requestDto.setArgs(args);
        requestDto.setResponseType(method.getReturnType());
        buildUri(method,requestDto);
        buildRequestParam(method,args,requestDto);

        return requestDto;
    }

    @SuppressWarnings({"rawtypes","unchecked"})
    private static void buildRequestParam(Method method, Object[] args, RequestDto requestDto) {
        // Discovered parameter names are only the fallback when @RequestParam or @PathVariable has
        // an empty value.
        DefaultParameterNameDiscoverer discover = new DefaultParameterNameDiscoverer();
        String[] parameterNames = discover.getParameterNames(method);
        // Values for RestTemplate's {name} expansion, filling both path placeholders from buildUri
        // and the query placeholders built below.
        Map<String, Object> uriVariables = new HashMap<>(0);
        Annotation[][] annotations = method.getParameterAnnotations();
        Class<?>[] classes = method.getParameterTypes();
        // Each variable appends "&name={name}", so id=5 and q="a b" give "?&id={id}&q={q}", and
        // RestTemplate substitutes and encodes the values.
        StringBuilder query = new StringBuilder("?");
        for (int i = 0; i < annotations.length; i++) {
            Annotation[] parameterAnnotations = annotations[i];
            Class<?> type = classes[i];
            // A @RequestBody argument becomes the body; a later one overwrites an earlier one.
            for (Annotation annotation : parameterAnnotations) {
                // @PathVariable arguments are also appended to the query string, besides filling
                // any matching {name} in the path.
                if (annotation instanceof RequestParam || annotation instanceof PathVariable) {
                    String paramName = null;
                    if (annotation instanceof RequestParam) {
                        if (ObjectUtils.isEmpty(((RequestParam) annotation).value()))
                            paramName = parameterNames[i];
                        else
                            paramName = ((RequestParam) annotation).value();
                    } else {
                        if (ObjectUtils.isEmpty(((PathVariable) annotation).value()))
                            paramName = parameterNames[i];
                        else
                            paramName = ((PathVariable) annotation).value();
                    }
                    // A null argument is absent from both the query and the variables.
                    if (args[i] == null) continue;
                    // The declared parameter type decides; a MultipartFile parameter becomes the
                    // upload, and with several the last non-null one wins.
                    if (!MultipartFile.class.isAssignableFrom(type)) {
                        uriVariables.put(paramName, args[i]);
                        query.append("&").append(paramName).append("=").append("{")
                                .append(paramName).append("}");
                    }else {
                        requestDto.setFiles(args[i]);
                        requestDto.setFileName(paramName);
                    }
                } else if (annotation instanceof RequestBody)
                    requestDto.setBody(args[i]);
            }
        }
        // The return type is wrapped in the convent type: String gives convent<String>, List<User>
        // keeps its arguments as convent<List<User>>, and void gives convent<long>.
        JavaType javaType = null;
        if (method.getGenericReturnType() instanceof Class) {
            if (method.getGenericReturnType().equals(void.class))//void返回值以long作为响应的类型参数
                javaType = OBJECT_MAPPER.getTypeFactory().constructParametricType(requestDto.getConventType(), long.class);
            else
                javaType = OBJECT_MAPPER.getTypeFactory().constructParametricType(requestDto.getConventType(), (Class) method.getGenericReturnType());
        } else if(method.getGenericReturnType() instanceof ParameterizedType){
            ParameterizedType pt = (ParameterizedType) method.getGenericReturnType();
            Type[] paramTypes = pt.getActualTypeArguments();
            JavaType[] typeArguments = new JavaType[paramTypes.length];
            for (int i = 0;i < paramTypes.length;i++){
                Type paramType = paramTypes[i];
                typeArguments[i] = OBJECT_MAPPER.getTypeFactory().constructType(paramType);
            }
            JavaType subType = OBJECT_MAPPER.getTypeFactory().constructParametricType((Class)pt.getRawType(), typeArguments);
            javaType = OBJECT_MAPPER.getTypeFactory().constructParametricType(requestDto.getConventType(), subType);
        }else{
            javaType = OBJECT_MAPPER.getTypeFactory().constructParametricType(requestDto.getConventType(), (JavaType) method.getGenericReturnType());
        }
        requestDto.setTypeReference(ParameterizedTypeReference.forType(javaType));
        // The query is appended only when a variable was collected, so a method without parameters
        // gets no trailing "?".
        requestDto.setUri((uriVariables.isEmpty()) ? requestDto.getUri() : requestDto.getUri() + query.toString());
        requestDto.setUriVariables(uriVariables);
    }

    private static void buildUri(Method method, RequestDto requestDto) {
        Class<?> registClass = method.getDeclaringClass();
        StringBuilder uri = new StringBuilder();
        RequestMapping requestMapping = registClass.getAnnotation(RequestMapping.class);
        if (requestMapping!=null)
            uri.append(getPath(requestMapping.value(), requestMapping.path()));
        String url = null;
        GetMapping getMapping = method.getAnnotation(GetMapping.class);
        if (getMapping!=null){
            requestDto.setRequestMethod(RequestMethod.GET);
            url = getPath(getMapping.value(), getMapping.path());
        }
        PutMapping putMapping = method.getAnnotation(PutMapping.class);
        if (putMapping!=null){
            requestDto.setRequestMethod(RequestMethod.PUT);
            url = getPath(putMapping.value(), putMapping.path());
        }
        PostMapping postMapping = method.getAnnotation(PostMapping.class);
        if (postMapping!=null){
            requestDto.setRequestMethod(RequestMethod.POST);
            url = getPath(postMapping.value(), postMapping.path());
        }
        DeleteMapping deleteMapping = method.getAnnotation(DeleteMapping.class);
        if (deleteMapping!=null){
            requestDto.setRequestMethod(RequestMethod.DELETE);
            url = getPath(deleteMapping.value(), deleteMapping.path());
        }
        requestMapping = method.getAnnotation(RequestMapping.class);
        if (requestMapping!=null){
            // Only the first listed verb is used; no verbs means GET.
            requestDto.setRequestMethod(requestMapping.method().length > 0 ? requestMapping.method()[0] : RequestMethod.GET);
            url = getPath(requestMapping.value(), requestMapping.path());
        }
        // A slash is added between prefix and method path when the path lacks one; an empty path
        // appends nothing.
        uri.append((url!=null && !url.isEmpty() && !url.startsWith("/"))?"/"+url:url);
        requestDto.setUri(uri.toString());
    }

    /**
     * 映射注解的路径: value或其别名path的第一个, 都没有时为空串
     */
    private static String getPath(String[] value, String[] path) {
        String[] paths = value.length > 0 ? value : path;
        return paths.length > 0 ? paths[0] : "";
    }
}
