/*
 * A multiline EditText for code that draws a line-number gutter, restyles its text with
 * highlighting computed off the UI thread, and auto-indents and closes braces as the user types.
 * createInstance inflates the ocode layout and, depending on enableHighLight, attaches either the
 * highlighting and formatting watchers or a read-only layout watcher. Each text change calls
 * requestLayout, which reruns onMeasure to size the gutter for the current line count. onDraw then
 * paints the numbers and the current-line band beneath the text.
 */
package com.melrorel.modpe.jside.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrorel.modpe.jside.R;
import com.melrorel.modpe.jside.ui.MainApplication;
import com.melrorel.modpe.jside.util.HighLight;
import com.melrorel.modpe.jside.util.ReflectUtil;

public class CodeView  extends EditText
{
	// 可编辑
	private boolean editable;
	// 高亮
	private boolean highLight;
	// 行号
	private boolean lineNumber;
	// 代码风格
	private AutoHighLight mHighLight;
	// 整个视图的根布局
	private ViewGroup root;
	public CodeView(Context context){
		this(context,null);
	}
	
	public CodeView(Context context, AttributeSet attrs){
		super(context,attrs);
		// 背景透明
		this.setBackgroundColor(Color.TRANSPARENT);
		// 字体
		this.setTypeface(Typeface.MONOSPACE);
		// 对其方式
		this.setGravity(Gravity.TOP|Gravity.LEFT);
		editable=true;
		highLight=true;
		lineNumber=true;
	}
	
	/**
	 * Only checked at the start of AutoHighLight.afterTextChanged, so turning it off stops future
	 * passes but leaves existing spans in place.
	 */
	public void setHighLightEnable(boolean enable){
		highLight=enable;
	}
	
	public void setLineNumberEnable(boolean enable){
		lineNumber=enable;
	}
	
	public static CodeView createInstance(Context ctx,ViewGroup parent){
		return createInstance(ctx,parent,true);
	}
	
	public static CodeView createInstance(Context ctx,ViewGroup parent,boolean enableHighLight){
		return createInstance(ctx,parent,enableHighLight,true);
	}
	
	/**
	 * A null parent forces attachToRoot to false, and the layout must contain a CodeView with id
	 * ocodeview1. Without highlighting, mHighLight stays null.
	 */
	public static CodeView createInstance(Context ctx,ViewGroup parent,
		boolean enableHighLight,boolean atr)
	{
		// 加载布局并输出
		View v=LayoutInflater.from(ctx).inflate(R.layout.ocode,parent,(parent==null)?false:atr);
		// 获取编辑框
		CodeView ed=(CodeView)v.findViewById(R.id.ocodeview1);
		// 保存根视图
		ed.root=(ViewGroup)v;
		if(enableHighLight){
			ed.addTextChangedListener(
				(ed.mHighLight=ed.new AutoHighLight())
			);
			ed.addTextChangedListener(
				ed.new InputFormat()
			);
		}else{
			// A disabled view works as a read-only display. It still needs a relayout after each
			// text change so the gutter width follows the line count.
			ed.addTextChangedListener(ed.new LayoutRequestWatcher(ed));
			ed.setEnabled(false);
			// 设置颜色
			ed.setTextColor(MainApplication.getApplicationTheme().PRIMARY_TEXT);
		}
		return ed;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The gutter width is the pixel width of the line count as text, e.g. "120" for 120 lines.
		// It replaces all padding, and it is set before super.onMeasure so the measurement
		// includes it.
		if(lineNumber){
			int lines=getLineCount();
			// 设置行边距
			setPadding((int)getPaint().measureText(String.valueOf(lines)),0,0,0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(lineNumber){
			int lines=getLineCount();
			// 写行的画笔
			TextPaint p=new TextPaint(this.getPaint());
			// 获取初始和所有行之间的行距
			float baseLine=this.getLineHeight();
			p.setColor(MainApplication.getApplicationTheme().SECONDARY_TEXT);
			
			// 获取当前选取的行
			// 选取的是当前行时
			int selectLine=0;
			String text=getText().toString();
			int start=getSelectionStart();
			// Only a plain cursor on an enabled view gets a highlighted line. A range selection or
			// a disabled view leaves selectLine at 0, which matches no line.
			if(isEnabled() && start==getSelectionEnd()){
				if(start>=text.length()){
					selectLine=lines;
				}else if((start==0)||(text.indexOf('\n')==-1)||(text.indexOf('\n')>=start)){
					// 开始选取的是第一行
					selectLine=1;
				}else if(text.lastIndexOf('\n')<start){
					// 选取的是最后一行
					selectLine=lines;
				}else{
					// 选取的是中间行，需要比较运算
					String[] split=text.split("\n",-1);
					for(int i=0,l=0,m=0;true;i++){
						if(i>=split.length){
							break;
						}
						// 看看索引中比开始选择的大没有
						if(l>start){
							selectLine=m;
							break;
						}
						l+=split[i].length()+1;
						m++;
					}
				}
			}
			
			// 行坐标的初始化
			float y=(p.descent()-p.ascent())/5;
			// 获取顶部边距
			int firstLineY=getPaddingTop();
			// 绘制分界线
			{
				// 竖着的分界线
				int l=getPaddingLeft();
				canvas.drawLine(l,0,l,getHeight(),p);
			}
			// 开始绘制
			for(int i=1;i<=lines;i++){
				//后者表示字体的下沿,前者表示上一行的高度+字体的高度
				float ypos=firstLineY+(baseLine*(i-1)+baseLine);
				//这里进行绘制,x表示横坐标，y表示纵坐标
				if(i==selectLine){
					// The band spans one line height from the gutter to the right edge. The colour
					// is restored afterwards because the same paint draws the numbers.
					p.setColor(0x1f000000);
					canvas.drawRect(new RectF(getPaddingLeft(),ypos-baseLine+y,getWidth(),ypos+y),p);
					p.setColor(MainApplication.getApplicationTheme().SECONDARY_TEXT);
				}
				// Numbers are drawn from x 0 inside the gutter. Their baseline is the top padding
				// plus i line heights.
				canvas.drawText(String.valueOf(i),0, ypos,p);
			}
		}
		// The gutter is painted before super.onDraw, so the text is drawn over it.
		super.onDraw(canvas);
	}

	// 高亮的刷新
	public void updateHighLight(){
		// Posted so the pass starts on the UI thread after the current event. It uses mHighLight,
		// which exists only when highlighting was enabled at creation.
		post(new HighLightRunnable());
	}
	
	// 根据当前光标位置插入字符串
	public void appendOnSelection(CharSequence string){
		// 插入
		getText().insert(getSelectionStart(),string);
	}
	
	public ViewGroup getRoot(){
		return root;
	}
	
	// 更改setSelection方法，光标出现错误时不妨碍程序继续运行
	public void setSelection(int index){
		// Swallowing the exception lets callers pass a cursor position that may no longer fit, as
		// UpdateTextRunnable and InputFormat do after changing text. An out-of-range index is then
		// ignored.
		try{
			super.setSelection(index);
		}catch(IndexOutOfBoundsException e){}
	}
	
	class HighLightRunnable implements Runnable
	{
		private final CodeView codeView;
		
		@Override
		public void run()
		{
			// afterTextChanged never reads its argument and rereads the view's own text, so
			// passing null is enough.
			codeView.mHighLight.afterTextChanged(null);
		}
		HighLightRunnable(){
			this.codeView=CodeView.this;
		}
	}
	// 自动高亮
	private class AutoHighLight implements TextWatcher,Runnable
	{
		private final CodeView codeView;
		private Thread thread;
		private String text;
		private InputFilter[] filters;
		/**
		 * Cleared while this watcher writes highlighted text back, so the resulting callback
		 * starts no new pass.
		 */
		private boolean callable=true;
		

		@Override
		public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
		{
		}

		@Override
		public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
		{
		}

		@Override
		public void afterTextChanged(Editable p1)
		{
			if(!codeView.highLight){
				return;
			}
			// 获取文本
			SpannableStringBuilder text=(SpannableStringBuilder)codeView.getText();
			// 是否允许回调
			if(!callable){
				return;
			}
			// 判断是否含有输入法的ComposingText
			Object[] spans=text.getSpans(0,text.length(),Object.class);
			Class clazz=ReflectUtil.forName("android.view.inputmethod.ComposingText");
			if(clazz!=null){
				for(int i=0;i<spans.length;i++){
					if(clazz.isInstance(spans[i])){
						return;
					}
				}
			}
			// 如果高亮线程仍在运行，先中断它
			if(thread!=null && thread.isAlive()){
				thread.interrupt();
			}
			// 获取原文本和保存的过滤器
			this.text=text.toString();
			filters=text.getFilters();
			// 重新开始高亮
			thread=new Thread(this);
			thread.start();
		}

		/**
		 * 高亮方法
		 */
		@Override
		public void run()
		{
			// 高亮
			SpannableStringBuilder builder=HighLight.highLight(text);
			// 设置过滤器
			builder.setFilters(filters);
			// 获取光标位置
			int position=codeView.getSelectionStart();
			// 接着回到主线程
			codeView.post(new UpdateTextRunnable(builder,position));
		}
		
		// 更新文本
		class UpdateTextRunnable implements Runnable
		{
			// 封装的需要使用的变量
			private final SpannableStringBuilder builder;
			private final AutoHighLight autoHighLight;
			private final int position;

			/**
			 * Runs on the UI thread and applies the result only if its plain text equals the
			 * latest snapshot, so a pass overtaken by newer typing is discarded. setText resets
			 * the cursor, hence the setSelection call with the position the worker read.
			 */
			@Override
			public void run()
			{
				// 如果高亮代码没被改变
				if(builder.toString().equals(autoHighLight.text)){
					// 高亮代码的内容与当前一样就没必要再更新了
					if(!builder.equals(autoHighLight.text)){
						autoHighLight.callable=false;
						// 普通进行更新
						autoHighLight.codeView.setText(builder);
						// 重设位置，防止高亮事件绊脚脚
						autoHighLight.codeView.setSelection(position);
						// 恢复回调
						autoHighLight.callable=true;
					}
				}
			}

			UpdateTextRunnable(SpannableStringBuilder builder,int position){
				this.autoHighLight=AutoHighLight.this;
				this.builder=builder;
				this.position=position;
			}
		}
		AutoHighLight(){
			this.codeView=CodeView.this;
		}
	}
	// 根据所在行的缩进自动缩进
	private class InputFormat implements TextWatcher
	{
		private final CodeView codeView;

		@Override
		public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
		{
		}

		/**
		 * Reacts only to one newly typed character that replaced nothing. The multi-char inserts
		 * made here do not trigger it again, and a single '}' it inserts matches neither branch.
		 */
		@Override
		public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
		{
			// 按一个字符开始处理
			if(p4==1 && p3<p4){
				// p1是实例本身，p2是起始位置，p3是原个数，p4是现个数
				char inp=p1.charAt(p2);
				// 输入第一个字
				if(p2==0){
					// 输入的是"{"
					if(inp=='{'){
						// At offset 0 the typed '{' is the first one in the text, so replaceFirst
						// pairs exactly that brace with '}' and the cursor lands between them.
						String str=codeView.getText().toString();
						// 只有这一个字符
						if(str.length()==1){
							codeView.setText("{}");
							codeView.setSelection(1);
						}else{
							// 替换第一个"{"
							codeView.setText(str.replaceFirst("\\{","{}"));
							codeView.setSelection(1);
						}
					}
				}else{
					char last=p1.charAt(p2-1);
					// Enter indents the new line like the current one, with two more spaces after
					// a '{'. E.g. Enter between the braces of "  f{}" gives 2+2=4 spaces, moves
					// the '}' to its own line with the original 2, and puts the cursor after the 4
					// spaces.
					if(	inp=='\n'){
						// 获取前文空格数
						int spaceCount=getSpaceLength(p2);
						// 记录下一行是"}"时的"}"缩进
						String ext="";
						// 当前一个字符是"{"
						if(last=='{'){
							// 多加两个空格
							spaceCount+=2;
							// Enter at the very end has no next character, and the exception just
							// leaves ext empty.
							try{
								// 下一个字符为"}"
								if(p1.charAt(p2+1)=='}'){
									// "}"需要缩进
									ext="\n"+getSpace(spaceCount-2);
								}
							} catch(IndexOutOfBoundsException e){
								// 当前位置已到最后的执行情况交由上面继续执行
							}
						}
						// 空格信息
						String space=getSpace(spaceCount);
						// 执行操作
						codeView.getText().insert(p2+1,space+ext);
						// 设置选取
						codeView.setSelection(space.length()+(p2+1));
					}else if(inp=='{'){
						// Typing '{' elsewhere also inserts its closing '}' and keeps the cursor
						// between the two.
						codeView.getText().insert(p2+1,"}");
						codeView.setSelection(p2+1);
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable p1)
		{
			// Relayout after each edit lets onMeasure widen the gutter when the line count gains a
			// digit, e.g. going from 9 to 10 lines.
			codeView.requestLayout();
		}
		
		// 根据前面的字数获取空格数
		private int getSpaceLength(int position){
			int count=0;
			String[] split=codeView.getText().toString().split("[\\\n\\\r]");
			// 距开头的字符数
			for(int i=0,length=0;i<split.length;i++){
				String line=split[i];
				length+=line.length()+1;
				// 当前字符
				if(length<position){
					continue;
				}else{
					// 获取空格个数
					for(int j=0;j<line.length();j++){
						char l=line.charAt(j);
						if(l==' '){
							count++;
						}else if(l=='\t'){
							count+=2;
						}else{
							break;
						}
					}
					break;
				}
			}
			return count;
		}
		
		// 根据个数数空格
		private String getSpace(int count){
			String space="";
			while(count>0){
				space+=" ";
				count--;
			}
			return space;
		}
		
		InputFormat(){
			this.codeView=CodeView.this;
		}
	}
	
	// 布局变化的监视器
	class LayoutRequestWatcher implements TextWatcher
	{
		private final CodeView codeView;

		@Override
		public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
		{
			
		}

		@Override
		public void afterTextChanged(Editable p1)
		{
			// Keeps the gutter width in step with the line count for read-only views, as
			// InputFormat does for editable ones.
			codeView.requestLayout();
		}

		LayoutRequestWatcher(CodeView codeView)
		{
			this.codeView = codeView;
		}
	}
}
